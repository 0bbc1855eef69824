/*
 * Modal dialog that lists upgrade files from a remote listing in a sortable table and lets the
 * user browse for a local file to load, upgrade to one listed file, or delete several. Buttons,
 * and the Insert, Delete and Alt-U keys, only gather the selection and pass it to an
 * UploadListener callback; the listener does the work, reads back getTarget or getSelectedPath,
 * and fills the table through setFiles. While background work runs, the caller wraps it in
 * setBusy(true)/setBusy(false), which locks every control. updateButtons, run on each selection
 * change, enables Upgrade only for exactly one selected row and Delete for one or more.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooser;
import com.minobex.sp.client.widgets.SortableTable;
import com.minobex.sp.listing.RemoteFile;

final class UploadFileDialog extends UploadDialogBase {

    /**
     * Starts as the user's home directory and becomes the absolute path of the last file accepted
     * in browseFile; onFileChosen listeners read it through getSelectedPath.
     */
    private String selectedPath = System.getProperty("user.home");
    /**
     * Created on the first browse and then reused, so filters and the last folder carry over
     * between opens.
     */
    private JFileChooser fileChooser = null;
    private final UploadListener listener;
    /**
     * Filled by upgradeSelected before onUpgrade is called, so the listener can read the chosen
     * name through getTarget.
     */
    private final DialogResult target = new DialogResult();
    /**
     * Set by setBusy; while true, updateButtons returns at once, so a selection change cannot
     * re-enable buttons in the middle of an operation.
     */
    private boolean busy = false;
    /**
     * Makes sure the chooser's title, button text and file filters are set only once, so repeated
     * browses do not add duplicate filters.
     */
    private boolean firstOpen = true;

    private final JPanel listPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JButton browseButton = new JButton();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel titlePanel = new JPanel();

    private Component leftGlue;
    private final JButton deleteButton = new JButton();
    private Component buttonStrut;
    private final JButton cancelButton = new JButton();
    private Component buttonGlue;
    private Component endGlue;
    private TitledBorder titleBorder;
    private final JButton upgradeButton = new JButton();
    private Component spacerStrut;
    private final SortableTable fileTable = new SortableTable();
    private final JPanel northPanel = new JPanel();
    private final BorderLayout headerLayout = new BorderLayout();
    private Component southGlue;
    private Component eastGlue;
    private final JLabel titleLabel = new JLabel();
    private final JScrollPane tableScrollPane = new JScrollPane();

    /**
     * Form used to upload, select and delete TAS upgrade files
     *
     * @param parent parent form to position over and return data to
     * @param listener  listen for button presses and file selection
     */
    public UploadFileDialog(JFrame parent, UploadListener listener) {
        super(parent);
        // Any exception while building the layout is printed, and setup continues after the catch.
        try {

            leftGlue = Box.createGlue();
            // Despite its name this is a 4-pixel strut, like buttonStrut and spacerStrut, giving
            // even gaps between the four buttons.
            buttonGlue = Box.createHorizontalStrut(4);
            endGlue = Box.createGlue();
            titleBorder = new TitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), "");
            buttonStrut = Box.createHorizontalStrut(4);
            spacerStrut = Box.createHorizontalStrut(4);
            southGlue = Box.createGlue();
            eastGlue = Box.createGlue();
            
            listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
            browseButton.setMnemonic('B');
            browseButton.setToolTipText("Browse to upload a Landslide upgrade file (Insert)");
            browseButton.setText("Browse");
            browseButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) { UploadFileDialog.this.browseFile(); }
            });
            this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            // Closing from the title bar runs the same cancel path as the Cancel button, and only
            // when Cancel is enabled, so the dialog cannot be closed while busy.
            this.addWindowListener(new WindowAdapter() {
                public final void windowClosing(WindowEvent e) {
                    if (UploadFileDialog.this.cancelButton.isEnabled()) {
                        cancel();
                    }
                }
            });
            this.setModal(true);
            this.setResizable(true);
            this.setTitle("Step 1. Upgrade TAS files");
            this.getContentPane().setLayout(contentLayout);
            listPanel.setMaximumSize(new Dimension(655, 555));
            listPanel.setMinimumSize(new Dimension(262, 120));
            listPanel.setPreferredSize(new Dimension(392, 150));
            titlePanel.setAlignmentX((float) 0.0);
            titlePanel.setBorder(titleBorder);
            titlePanel.setMinimumSize(new Dimension(250, 25));
            titlePanel.setPreferredSize(new Dimension(250, 25));
            titlePanel.setLayout(headerLayout);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            cancelButton.setText("Cancel");
            cancelButton.setMnemonic('C');
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) { cancel(); }
            });
            deleteButton.setText("Delete");
            deleteButton.setMnemonic('D');
            deleteButton.setToolTipText("Delete the selected files (Delete))");
            deleteButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) { UploadFileDialog.this.deleteSelected(); }
            });
            upgradeButton.setText("Upgrade");
            upgradeButton.setMnemonic('U');
            upgradeButton.setToolTipText("Upgrade to the selected file (Alt-U)");
            upgradeButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) { UploadFileDialog.this.upgradeSelected(); }
            });
            northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
            titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            titleLabel.setText("Available TAS Upgrade Files");
            listPanel.add(titlePanel);
            buttonPanel.add(leftGlue, null);
            this.getContentPane().add(listPanel, BorderLayout.CENTER);
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.add(browseButton, null);
            buttonPanel.add(buttonGlue, null);
            buttonPanel.add(upgradeButton, null);
            buttonPanel.add(buttonStrut, null);
            buttonPanel.add(deleteButton, null);
            buttonPanel.add(spacerStrut, null);
            buttonPanel.add(cancelButton, null);
            buttonPanel.add(endGlue, null);
            this.getContentPane().add(northPanel, BorderLayout.NORTH);
            titlePanel.add(southGlue, BorderLayout.SOUTH);
            titlePanel.add(eastGlue, BorderLayout.EAST);
            titlePanel.add(titleLabel, BorderLayout.NORTH);
            titlePanel.add(tableScrollPane, BorderLayout.CENTER);
            tableScrollPane.getViewport().add(fileTable, null);
            this.setPreferredSize(new Dimension(500, 250));

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        centerOver(parent);

        fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public final void valueChanged(ListSelectionEvent event) { UploadFileDialog.this.updateButtons();}
        });
        // Sets the starting button state for an empty selection: Upgrade and Delete disabled.
        updateButtons();

        // Places the dialog again on every show, since the parent may have moved since the
        // constructor ran.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public final void componentShown(ComponentEvent event) { UploadFileDialog.this.centerOver(UploadFileDialog.this.getParent()); }
        });

        // Bound under WHEN_IN_FOCUSED_WINDOW so the key works whatever component has focus;
        // checking isEnabled first means the key does nothing while the button is disabled, e.g.
        // when busy or with no selection, and doClick runs the button's own listener.
        AbstractAction deleteAction = new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) { if (deleteButton.isEnabled()) { deleteButton.doClick(); } }
        };
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_file");
        this.getRootPane().getActionMap().put("delete_file", deleteAction);

        AbstractAction upgradeAction = new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) { if (upgradeButton.isEnabled()) { upgradeButton.doClick(); } }
        };
        // Alt-U is bound here as well as through the mnemonic, routed through the same enabled
        // check.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("alt U"), "upgrade_action");
        this.getRootPane().getActionMap().put("upgrade_action", upgradeAction);

        AbstractAction loadAction = new AbstractAction() {
            @Override
            public final void actionPerformed(ActionEvent event) { if (browseButton.isEnabled()) { browseButton.doClick(); } }
        };
        // Insert opens the browser through the Browse button, which setBusy disables while work
        // runs.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "load_action");
        this.getRootPane().getActionMap().put("load_action", loadAction);
        // Set last, after the bindings; the actions above reach it only when invoked later, after
        // the constructor has returned.
        this.listener = listener;
    }


    /**
     * Position dialog relative to specified parent
     */
    private void centerOver(Container parent) {
        parent.getSize();
        setLocationRelativeTo(parent);
        // Overrides the position from setLocationRelativeTo: the top-left goes to the parent's
        // center minus (250, 100), and 250 is half the 500-pixel preferred width. Example: a
        // parent at (0,0) sized 1000x700 gives (250,250).
        setLocation(parent.getX() + parent.getWidth() / 2 - 250,
                parent.getY() + parent.getHeight() / 2 - 100);
    }

    /**
     * Called to enable or disable the dialog while processes are busy (file list retrieval, upload, etc)
     * Keeps track of the busy state
     * @param isBusy if true, disables, if false, enables
     */
    @Override
    public final void setBusy(boolean isBusy) {
        // Disabling the table as well stops selection changes during the operation.
        if (isBusy) {
            cancelButton.setEnabled(false);
            browseButton.setEnabled(false);
            upgradeButton.setEnabled(false);
            deleteButton.setEnabled(false);
            fileTable.setEnabled(false);
            busy = true;
        } else {
            // Cleared before updateButtons, which would otherwise return early and leave Upgrade
            // and Delete disabled.
            busy = false;
            browseButton.setEnabled(true);
            fileTable.setEnabled(true);
            cancelButton.setEnabled(true);
            updateButtons();
        }
    }
    
    /**
     * Asks for confirmation and then asks the listener to delete the selected files
     */
    final void deleteSelected() {
        // Names of all selected rows; with nothing selected nothing happens, and no prompt is
        // shown.
        var files = fileTable.getSelectedNames();
        if (files.length > 0) {
            var result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete these upgrades?", "Confirmation", JOptionPane.YES_NO_OPTION);
            // No or closing the prompt deletes nothing.
            if (result == JOptionPane.YES_OPTION) {
                listener.onDelete(this, files);
            }
        }
    }

    /**
     * Records the first selected file and asks the listener to upgrade to it
     */
    final void upgradeSelected() {
        // Only the first selected entry is used; the button is enabled only when exactly one row
        // is selected.
        RemoteFile[] files = fileTable.getSelectedEntries();
        if (files.length > 0) {
            target.fileFlags = files[0].getName();
            files[0].getSize();
        }
        else {
            // With nothing selected the listener still gets onUpgrade, and it sees a null name in
            // the target.
            target.fileFlags = null;
        }
        if (listener != null) {
            listener.onUpgrade(this);
        }
    }

    /**
     * Opens the file chooser and if a file is selected, notifies the listener of that file
     * Otherwise it just does  nothing and returns
     */
    final void browseFile() {
        // Built lazily with this dialog as its owner and kept for later calls.
        if (null == fileChooser) {
            fileChooser = FileChooser.createChooser(this);
        }
        // Browsing does nothing unless the dialog is on screen.
        if (this.isVisible()) {
            if (this.firstOpen) {
                fileChooser.setDialogTitle("Load local upgrade file");
                // Removes the accept-all filter so only the upgrade file types below can be
                // picked.
                fileChooser.setAcceptAllFileFilterUsed(false);

                fileChooser.setApproveButtonText("Load");
                fileChooser.setApproveButtonToolTipText("Load the selected upgrade file to the TAS");
                TasRemoteAdmin.FileType fileType = TasRemoteAdmin.installFileType;
                // One filter per type that installFileType reports; each anonymous filter captures
                // its own index in finalY.
                for (int y = 0; y < fileType.getCount(); y++) {
                    final int finalY = y;
                    FileFilter filter = new FileFilter() {
                        @Override
                        public final boolean accept(java.io.File file) {
                            // Directories always pass so the user can move through folders.
                            if (file.isDirectory()) {
                                return true;
                            }
                            if (file.isFile()) {
                                // The glob's first character is dropped and the rest is matched as
                                // a suffix, e.g. a glob of "*.ext" accepts names ending in ".ext".
                                if (file.getName().endsWith(fileType.getGlob(finalY).substring(1))) {
                                    return true;
                                }
                            }
                            return false;
                        }

                        @Override
                        public final String getDescription() {
                            return fileType.getDescription(finalY);
                        }
                    };
                    fileChooser.addChoosableFileFilter(filter);
                }
                this.firstOpen = false;
            }
            int returnVal = fileChooser.showOpenDialog(this);
            if (JFileChooser.APPROVE_OPTION == returnVal) {
                File theFile = fileChooser.getSelectedFile();
                // Only letters, digits, dots, underscores and dashes are allowed.
                if (!theFile.getName().matches("[.a-zA-Z0-9_-]*"))
                {
                    var result = Dialogs.askYesNo("Upgrade file names must only contain letters, numbers, dashes and underscores.\n" +
                                                 "Do you want to rename the file with underscores for invalid characters?", "Invalid Upgrade Filename");
                    
                    if (result == Boolean.TRUE) {
                        // Each character outside the allowed set becomes an underscore in the same
                        // folder; for example "my file(1).zip" becomes "my_file_1_.zip".
                        File renamed = new File(theFile.getParent(), theFile.getName().replaceAll("[^.a-zA-Z0-9_-]", "_"));
                        // If the rename fails, the chooser keeps the original file and its path is
                        // the one recorded below.
                        if (theFile.renameTo(renamed)) {
                            // Point the chooser at the renamed file so its path is used below
                            fileChooser.setSelectedFile(renamed);
                        }
                    } else {
                        // Declining leaves selectedPath unchanged, and the listener is not
                        // notified.
                        return;
                    }
                }
                // Read from the chooser again rather than from theFile, so a successful rename is
                // reflected.
                this.selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
                if (null != this.listener) {
                    this.listener.onFileChosen(this);
                }
            }
        }
    }

    /**
     * Asks the listener to close the form
     */
    final void cancel() {
        // Without a listener, Cancel and the title-bar close do nothing, because the dialog's own
        // close operation is disabled.
        if (null != listener) {
            listener.onCancel(this);
        }
    }

    /**
     * Updates the state of the buttons based on the current selection.  Returns if busy
     */
    private void updateButtons() {
        if (busy) {
            return;
        }
        upgradeButton.setEnabled(fileTable.getSelectedNames().length == 1);
        // Upgrade needs exactly one selected row, while Delete takes any number above zero.
        final int rows = fileTable.getSelectedNames().length;
        upgradeButton.setEnabled(rows == 1);
        deleteButton.setEnabled(rows > 0);
    }

    /**
     *
     * @return The DialogResult object holding the name of the file chosen for upgrade
     */
    final DialogResult getTarget() { return target; }

    /**
     *
     * @return the selected path
     */
    final String getSelectedPath() { return selectedPath; }

    @Override
    public final void setFiles(List<RemoteFile> entries) {
       // Replaces the listed files; the caller supplies the list, usually between setBusy calls.
       fileTable.setEntries(entries);
    }


    /**
     * Listener for operations on select file types
     */
    static abstract class UploadListener {
        /**
         * Notify the listener of the selected file so it can be loaded to the TAS
         *
         * @param form form this notification comes from
         */
        public abstract void onFileChosen(UploadFileDialog form);

        /**
         * Upgrade to the currently selected file
         *
         * @param form form this notification comes from
         */
        public abstract void onUpgrade(UploadFileDialog form);

        /**
         * Delete the current selected items
         *
         * @param form  form this notification comes from
         * @param names files requested for delete
         */
        public abstract void onDelete(UploadFileDialog form, String[] names);

        /**
         * Cancel is pressed
         *
         * @param form form this notification comes from
         */
        public void onCancel(UploadFileDialog form) {
           // The default only hides the dialog without disposing it, so the chooser, the table
           // contents and selectedPath remain for the next show.
           form.setVisible(false);
        }
    }

}
