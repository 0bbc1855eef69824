/*
 * Shows a modal dialog that lists TAS backup files, uploads a local backup file, restores from one
 * selected entry, or deletes selected entries. The dialog does none of this work itself and hands
 * each request to a RestoreListener callback. The constructor builds the layout and keeps the
 * Restore and Delete buttons in step with the table selection. It also binds Delete, Alt-R and
 * Insert to the buttons and shows a warning. The caller fills the table with setFiles and wraps
 * remote work in setBusy(true) and setBusy(false). While busy, controlsLocked makes
 * updateButtonStates do nothing. restoreBackup fills the shared DialogResult and browseBackup sets
 * backupPath, each before invoking the listener, so handlers read them through getRequest and
 * getBackupPath.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooser;
import com.minobex.sp.client.widgets.SortableTable;
import com.minobex.sp.listing.RemoteFile;

@SuppressWarnings({
        "serial"
})
final class RestoreTasDialog extends UploadDialogBase {
    // Holds the user's home directory until browseBackup replaces it with the chosen file's
    // absolute path, so onLoadRequested sees the home directory only if no file was picked yet.
    private String backupPath = System.getProperty("user.home");
    // Created lazily on the first browse and then reused, so the chooser keeps its folder and
    // filters between uses.
    private JFileChooser fileChooser = null;

    // class specific fields
    private final RestoreListener listener;
    // One instance per dialog, overwritten by each restore; the listener must read it during
    // onRestoreRequested or before the next restore.
    private final DialogResult request = new DialogResult();
    // Set only by setBusy(true); while true, selection events cannot re-enable Restore or Delete
    // during a remote operation.
    private boolean controlsLocked = false;
    // Ensures the chooser's title, button text and filters are set once, so repeated browses do
    // not add the same filters again.
    private boolean chooserFirstUse = true;

    // The listener is assigned last, after the warning dialog, so anything the listener needs is
    // in place only once construction returns.
    public RestoreTasDialog(JFrame parent, RestoreListener listener) {
        super(parent);
        initComponents();
        centerOn(parent);

        this.passwordField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent e) {
                updateButtonStates();
            }
        });

        // Add listener callback for when the user selects a row
        this.backupList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        // Sets the initial state: the table starts empty, so the count is 0 and both Restore and
        // Delete start disabled.
        this.updateButtonStates();

        // Add a listener to the dialog so that when it becomes visible, it always
        // remains centered over its parent
        this.addComponentListener(new java.awt.event.ComponentListener() {
            public void componentHidden(final ComponentEvent arg0) {
            }

            public void componentMoved(final ComponentEvent arg0) {
            }

            public void componentResized(final ComponentEvent arg0) {
            }

            public void componentShown(final ComponentEvent arg0) {
                // Re-centers on the owner each time the dialog is shown, because the owner may
                // have moved since the last show.
                centerOn(getParent());
            }
        });

        // Nothing in this class makes the panel visible again, so the password field stays hidden
        // and empty unless something else changes it.
        passwordPanel.setVisible(false);

        // Bound with WHEN_IN_FOCUSED_WINDOW so the key works whichever component has focus. Going
        // through doClick only when the button is enabled keeps the selection-count rule and the
        // busy lock in force.
        AbstractAction deleteKeyAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (deleteButton.isEnabled()) deleteButton.doClick();
            }
        };
        getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_file");
        getRootPane().getActionMap().put("delete_file", deleteKeyAction);

        // Alt-R duplicates the Restore mnemonic through the root pane. It too goes through the
        // enabled check, so it does nothing while zero or several rows are selected.
        AbstractAction restoreAlt_R_Action = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (restoreButton.isEnabled()) restoreButton.doClick();
            }
        };
        getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke("alt R"), "restore_action");
        getRootPane().getActionMap().put("restore_action", restoreAlt_R_Action);

        // Insert opens the chooser exactly as the Browse button does, subject to the same enabled
        // check.
        AbstractAction browseInsertAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (browseButton.isEnabled()) browseButton.doClick();
            }
        };
        getRootPane().getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "load_action");
        getRootPane().getActionMap().put("load_action", browseInsertAction);

        // Shown during construction, parented to the owner frame, so the user sees it before the
        // restore dialog itself appears.
        Dialogs.showWarning(this.getParent(),
            "Restoring the TAS from a backup will replace the current license with one from the backup file.\n" +
            "If the backup being restored is not a 'full' or 'full_data' type of backup, a license newly generated\n" +
            "by Support may need to be installed if:\n\n" +
            "The license in the restored database is not perpetual (i.e. has an expiration)\n" +
            "and\n" +
            "The license is not a License Server type license\n\n" +
            "Also the backup file used to restore must be at least as old or older than the current TAS software\n" +
            "version.  A backup file is not guaranteed to work on software older than the version used to create it.\n\n" +
            "If the TAS cannot be quickly re-created, it is recommended that a backup of the current TAS is generated\n" +
            "and transferred off the TAS before restoring.\n\n" +
            "When restoring from a 'full' backup, it might be necessary to restore twice and/or to upgrade the TAS\n" +
            "after the restore.  A 'full' backup will replace TAS software which includes the restore script itself,\n" +
            "which can lead to an failure of the restore.  Restoring a second time should resolve it.\n");

        this.listener = listener;
    }

    // setLocationRelativeTo is overridden at once by a fixed offset of 250 by 100, half of the
    // preferred 500 by 250 size. For a parent at (100,50) sized 800x600, the dialog goes to
    // (100+400-250, 50+300-100) = (250,250).
    private void centerOn(Container parent)
    {
        parent.getSize();
        this.setLocationRelativeTo(parent);
        this.setLocation(parent.getX() + parent.getWidth()/2 - 250, parent.getY() + parent.getHeight()/2 - 100);
    }

    @Override
    public final void setBusy(boolean b)
    {
        if (b)
        {   // Disable all GUI components
            cancelButton.setEnabled(false);
            browseButton.setEnabled(false);
            restoreButton.setEnabled(false);
            deleteButton.setEnabled(false);
            backupList.setEnabled(false);
            controlsLocked = true;
        }
        else
        {
            // Enable some of the GUI components
            controlsLocked = false;

            browseButton.setEnabled(true);
            backupList.setEnabled(true);
            cancelButton.setEnabled(true);
            updateButtonStates();
        }

    }

    // Called when the user selects one or more rows and clicks the delete button
    final void deleteBackups() {
        // An empty selection asks nothing. Closing the confirmation window returns CLOSED_OPTION,
        // which matches neither case, so nothing is deleted.
        String[] names = this.backupList.getSelectedNames();
        if (names.length > 0) {
            int result = JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to delete these backups?",
                    "Confirmation", JOptionPane.YES_NO_OPTION);
            switch (result) {
                case JOptionPane.YES_OPTION:
                    listener.onDeleteRequested(this, names);
                    break;

                case JOptionPane.NO_OPTION:
                    break;
            }
        }
    }

    // Hides the dialog only when a listener exists, but always clears the password text so it is
    // not kept for the next showing.
    final void closeDialog() {
        if (listener != null) {
            setVisible(false);
        }

        passwordField.setText("");
    }

    // Called when the dialog's state may have changed
    private void updateButtonStates() {
        if (controlsLocked) {
            return;// Ignore this until we are unlocked
        }

        int count = this.backupList.getSelectedNames().length;
        this.restoreButton.setEnabled(count == 1);
        this.deleteButton.setEnabled(count > 0);
    }

    // Called after the dialog is finished so that the caller can access fields
    final DialogResult getRequest() {
        return this.request;
    }

    final String getBackupPath() {
        return this.backupPath;
    }

    @Override
    public final void setFiles(List<RemoteFile> files)
    {
        this.backupList.setEntries(files);
    }

    // Each callback receives the dialog so the handler can read getRequest or getBackupPath and
    // call setBusy, setFiles or closeDialog on it.
    abstract static class RestoreListener {

        public abstract void onLoadRequested(RestoreTasDialog dlg);

        public abstract void onRestoreRequested(RestoreTasDialog dlg);

        public abstract void onDeleteRequested(RestoreTasDialog dlg, String[] selected);

    }

    // Called when the user clicks on the restore button
    final void restoreBackup() {
        this.request.fileFlags = new String(this.passwordField.getPassword());
        this.request.backupType = this.backupList.getFirstSelectedName().trim();

        // Call back to the creator
        if (listener != null) {
            listener.onRestoreRequested(this);
        }

        passwordField.setText("");
    }

    // Called when the user clicks on the load button
    final void browseBackup() {
        // The chooser is created even when the visibility check below then returns without showing
        // it.
        if (fileChooser == null) {
            fileChooser = FileChooser.createChooser(this);
        }

        // No chooser is shown while the dialog is hidden, so a browse request arriving then is
        // ignored.
        if (!isVisible()) {
            return;
        }

        if (chooserFirstUse) {
            fileChooser.setDialogTitle("Load local TAS Backup file");
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setApproveButtonText("Load");
            fileChooser.setApproveButtonToolTipText("Load the selected Backup file to the TAS");
            fileChooser.addChoosableFileFilter(BackupDialog.backupFileFilter);
            fileChooser.addChoosableFileFilter(BackupDialog.tarGzFileFilter);

            this.chooserFirstUse = false;
        }

        File file;
        if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this)) {
            file = fileChooser.getSelectedFile();
            // Allowed characters are dots, letters, digits, underscore and dash. For "my backup
            // (1).tgz" each other character becomes an underscore, giving "my_backup__1_.tgz".
            if (!file.getName().matches("[.a-zA-Z0-9_-]*")) {
                Boolean result = Dialogs.askYesNo("Backup file names must only contain letters, numbers, dashes and underscores.\n"
                        + "Do you want to rename the file with underscores for invalid characters?", "Invalid Backup Filename");
                // Any answer other than yes, including null, abandons the load without renaming or
                // calling the listener.
                if (result != Boolean.TRUE) {
                    return;
                }
                File renamed = new File(file.getParent(), file.getName().replaceAll("[^.a-zA-Z0-9_-]", "_"));
                // Renames the file on the local disk. If the rename fails, the original name with
                // invalid characters is kept and the load still proceeds.
                if (file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            // Stored before the callback because onLoadRequested reads the path through
            // getBackupPath.
            this.backupPath = file.getAbsolutePath();

            // Call back to the creator
            if (listener != null) {
                listener.onLoadRequested(this);
            }
        }
    }

    // Layout components; the panels and table are created with the object, and initComponents only
    // configures and assembles them.
    private final JPanel contentPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JPanel passwordPanel = new JPanel();
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JButton browseButton = new JButton();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel listPanel = new JPanel();
    private Component buttonLeftGlue;
    private final JButton deleteButton = new JButton();
    private final JButton cancelButton = new JButton();
    private Component buttonStrut;
    private Component buttonGlue;
    private Component passwordGlue;
    private javax.swing.border.TitledBorder panelBorder;
    private Component passwordRightGlue;
    private Component passwordStrut29;
    private Component passwordStrut14;
    private final JButton restoreButton = new JButton();
    private Component buttonStrut2;
    private final SortableTable backupList = new SortableTable();
    private final JPanel northPanel = new JPanel();
    private final BorderLayout listLayout = new BorderLayout();
    private Component listSouthGlue;
    private Component listEastGlue;
    private final JLabel headerLabel = new JLabel();
    private final JScrollPane scrollPane = new JScrollPane();

    {

        buttonLeftGlue = javax.swing.Box.createGlue();
        buttonStrut = javax.swing.Box.createHorizontalStrut(4);
        javax.swing.Box.createHorizontalStrut(4);
        buttonGlue = javax.swing.Box.createGlue();
        passwordGlue = javax.swing.Box.createGlue();
        // One border is shared by the password panel and the list panel: an empty title with
        // 5-pixel left and right padding.
        panelBorder = new javax.swing.border.TitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), "");
        passwordRightGlue = javax.swing.Box.createGlue();
        passwordStrut29 = javax.swing.Box.createHorizontalStrut(29);
        passwordStrut14 = javax.swing.Box.createHorizontalStrut(14);
        buttonStrut2 = javax.swing.Box.createHorizontalStrut(4);
        listSouthGlue = javax.swing.Box.createGlue();
        listEastGlue = javax.swing.Box.createGlue();
    }

    /**
     * Configures and lays out the dialog's components.
     */
    private void initComponents() {
        // Any exception is printed and construction continues, which can leave the dialog only
        // partly built.
        try {
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            passwordPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            passwordPanel.setAlignmentY(Component.TOP_ALIGNMENT);
            passwordPanel.setBorder(panelBorder);
            passwordPanel.setMaximumSize(new Dimension(522, 41));
            passwordPanel.setMinimumSize(new Dimension(22, 30));
            passwordPanel.setPreferredSize(new Dimension(262, 30));
            passwordPanel.setLayout(new BoxLayout(passwordPanel, BoxLayout.X_AXIS));
            passwordLabel.setText("MySql root password");
            passwordField.setMaximumSize(new Dimension(33227, 21));
            passwordField.setMinimumSize(new Dimension(20, 21));
            passwordField.setColumns(10);
            browseButton.setMnemonic('0');
            browseButton.setText("Browse");
            browseButton.setMnemonic(KeyEvent.VK_B);
            browseButton.setToolTipText("Browse client for backup file to upload to the TAS (Insert)");
            browseButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    browseBackup();
                }
            });
            // The close box is routed through this handler, so it acts like Cancel only while
            // Cancel is enabled and does nothing during a busy operation.
            this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            this.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    if (cancelButton.isEnabled()) {
                        closeDialog();
                    }
                    // Do nothing otherwise
                }
            });
            // Modal, so the caller's setVisible(true) blocks until closeDialog hides the dialog.
            this.setModal(true);
            this.setResizable(true);
            this.setTitle("Restore TAS");
            this.getContentPane().setLayout(contentLayout);
            contentPanel.setMaximumSize(new Dimension(655, 555));
            contentPanel.setMinimumSize(new Dimension(262, 120));
            contentPanel.setPreferredSize(new Dimension(392, 150));
            listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            listPanel.setBorder(panelBorder);
            listPanel.setMinimumSize(new Dimension(250, 25));
            listPanel.setPreferredSize(new Dimension(250, 25));
            listPanel.setLayout(listLayout);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            cancelButton.setText("Cancel");
            cancelButton.setMnemonic(KeyEvent.VK_C);
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialog();
                }
            });
            deleteButton.setText("Delete");
            deleteButton.setMnemonic(KeyEvent.VK_D);
            deleteButton.setToolTipText("Delete the selected license files (Delete)");
            deleteButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteBackups();
                }
            });
            restoreButton.setText("Restore");
            restoreButton.setMnemonic(KeyEvent.VK_R);
            restoreButton.setToolTipText("Restore the TAS to the selected backup file (Alt-R)");
            restoreButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    restoreBackup();
                }
            });
            northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
            headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
            headerLabel.setText("Available TAS Backup Files");
            passwordPanel.add(passwordGlue, null);
            passwordPanel.add(passwordLabel, null);
            passwordPanel.add(passwordStrut14, null);
            passwordPanel.add(passwordField, null);
            passwordPanel.add(passwordStrut29, null);
            passwordPanel.add(passwordRightGlue, null);
            contentPanel.add(listPanel);
            buttonPanel.add(buttonLeftGlue, null);
            this.getContentPane().add(contentPanel, BorderLayout.CENTER);
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.add(browseButton, null);
            buttonPanel.add(buttonStrut, null);
            buttonPanel.add(restoreButton, null);
            buttonPanel.add(buttonStrut2, null);
            buttonPanel.add(deleteButton, null);
            buttonPanel.add(buttonStrut, null);
            buttonPanel.add(cancelButton, null);
            buttonPanel.add(buttonGlue, null);
            this.getContentPane().add(northPanel, BorderLayout.NORTH);
            northPanel.add(passwordPanel);
            listPanel.add(listSouthGlue, BorderLayout.SOUTH);
            listPanel.add(listEastGlue, BorderLayout.EAST);
            listPanel.add(headerLabel, BorderLayout.NORTH);
            listPanel.add(scrollPane, BorderLayout.CENTER);
            // The table sits in the scroll pane's viewport so long backup lists scroll inside the
            // list panel.
            scrollPane.getViewport().add(backupList, null);
            // This preferred size matches the 250 by 100 offsets used in centerOn.
            this.setPreferredSize(new Dimension(500, 250));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
