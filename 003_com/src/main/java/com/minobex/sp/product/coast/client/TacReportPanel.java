/*
 * Shows a Swing panel in its own internal frame that builds a TAC report zip from a checked list
 * of optional files and can also fetch a debug-log tarball from a test server over SSH. The
 * Generate listener receives the panel. startExport hands the checked files to a TACExportThread
 * and clears idle. The tacProgress bar's done() sets idle back and calls finish, which shows a
 * summary and closes the frame. The inner task classes share tsComm, sshClient, outputBuffer, the
 * progress fields and the result lists. A LoginTask must be built first, because its constructor
 * creates the tsComm that TarballGenerateTask then uses to build, list and download the tarball.
 * Cancelling sets a flag that computeProgress checks, and the connections are closed on the next
 * progress update.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.DialogUtil;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.ImportProgressBar;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.FileInfo;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.SshClient;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.apps.runscr.TACExportThread;
import com.minobex.sp.product.coast.client.tsconfig.TsDirBrowser;
import com.minobex.sp.product.coast.client.tsconfig.LoginDialog;
import com.minobex.sp.product.coast.comm.meas.MeasurementIndexer;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public final class TacReportPanel extends JPanel implements ActionListener {
    /**
     * Remote directory used in place of logsDir when the name of the downloaded file starts with
     * "ts_logs". It is then also the directory the remote copy is deleted from.
     */
    public static final TsConfigLookup.RemoteDir spcoastDir = new TsConfigLookup.RemoteDir("/home/spcoast");

    /**
     * Default remote directory for listing, downloading and deleting the logs tarball.
     */
    public static final TsConfigLookup.RemoteDir logsDir = new TsConfigLookup.RemoteDir("/home/cfguser/logs/");

    /**
     * These index-aligned arrays feed tarballFile, the spec that TarballGenerateTask lists
     * against; exactly one match is expected.
     */
    private static final String[] tarballNames = new String[]{"all_ts_logs.tar.gz"};
    private static final String[] tarballDescriptions = new String[]{"Test Server Debug Logs Tarball (all_ts_logs.tar.gz)"};
    public static final TsConfigLookup.TarballSpec tarballFile = new TsConfigLookup.TarballSpec(tarballNames, tarballDescriptions, logsDir);
    /**
     * Set to true only in confirmCancel, after the user confirms, and never set back. isCancelled
     * and showCompletion read it.
     */
    boolean cancelled = false;
    /**
     * When null, TarballDownloadTask builds its SSH client from the login dialog's settings
     * through TsDirBrowser. Otherwise it connects straight to the dialog host as "cfguser", using
     * getSshPassword.
     */
    protected String directHost;
    /**
     * Collects remote command output. Each TarballGenerateTask constructor replaces it; drain() is
     * read to spot "command not found".
     */
    private OutputBuffer outputBuffer;
    /**
     * Created by each LoginTask constructor, replacing any earlier one. It is used for generating,
     * listing and deleting the tarball, and is disconnected after generation or on cancel.
     */
    TsConfigLookup tsComm;
    /**
     * SCP connection of the download in progress. It is set back to null after disconnecting, so
     * the download's finally block and isCancelled do not disconnect it twice.
     */
    private SshClient sshClient;
    /**
     * Per-server login settings from LoginDialog.configure. They are passed back in on each call
     * so earlier entries are offered again.
     */
    LoginDialog[] tunnelConfigs;
    private final MasterSessionInfo tacConfig;
    private final SSEJInternalFrame frame;
    private final MeasurementIndexer testContext;
    private final String sessionId;

    /**
     * Both are derived from reportFile and recomputed when the user browses. The prefix is the
     * name passed through Strings.TrimEnd with 4, plus "_". downloadTarball uses it to name files,
     * for example prefix "P_", server "ts1" and remote file "all_ts_logs.tar.gz" give
     * "P_ts1-all_ts_logs.tar.gz" in outputDir.
     */
    private String filePrefix;
    private String outputDir;
    /**
     * Target zip of the export. Its parent folder is what "View Files" opens.
     */
    File reportFile;
    // Allow for retrieving logs from multiple test servers
    private final TsInfo[] tsInfos;
    /**
     * computeProgress maps a step value v to progressBase + (int)(progressScale * v). For example,
     * base 50 with scale 0.5 maps v=100 to 100.
     */
    volatile int progressBase = 0;
    volatile float progressScale = 100;
    /**
     * isComplete needs both this and idle to be true.
     */
    volatile boolean ready = true;

    /**
     * startExport clears it and tacProgress.done() sets it again.
     */
    private volatile boolean idle = true; // true while no export is running
    /**
     * Index-aligned with resultErrors. In showCompletion, entry i shows the file path if present,
     * else the error, else a generic notice. Locking resultFiles guards both lists and
     * lastDownloadPath.
     */
    final ArrayList<String> resultFiles = new ArrayList<>();
    final ArrayList<String> resultErrors = new ArrayList<>();
    /**
     * Set by LoginTask when login fails or throws.
     */
    String loginError = null;
    String lastDownloadPath = null;

    /**
     * synchronized(this) here locks this progress bar object, not the panel. finish then decides
     * whether to show the summary and close the frame.
     */
    private final ImportProgressBar tacProgress = new ImportProgressBar() {
        @Override
        public final void done() {
            synchronized (this) {
                idle = true;
            }
            finish();
        }
    };
    /**
     * All tarball tasks share this bar, and computeProgress writes " Canceled" to it.
     */
    final ImportProgressBar tsLogsProgress = new ImportProgressBar();
    private final JLabel tacLabel = new JLabel("TAC Report Progress:");
    private final JLabel tsLogsLabel = new JLabel("TS Logs Progress:");
    private final JScrollPane fileScroll = new SSEJScrollPane();
    private final JLabel outputLabel = new JLabel("Output:");
    private final JTextField outputField = new JTextField();
    private final JButton browseButton = new JButton("...");
    private final JButton selectAllButton = new JButton();
    private final JButton deselectAllButton = new JButton();
    final JCheckBox includeTsLogs = new JCheckBox(" Include TS Logs");
    private final JButton setupButton = new JButton("Setup Connection...");

    private final JPanel optionsPanel = new JPanel();
    private JTable fileTable;
    private OptionalFilesModel fileModel;
    private TACExportThread exportThread = null;

    private static SSEJInternalFrame reportFrame = null;

    static {
        new FileFilter() {
            @Override
            public final boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                if (file.isFile() && file.getName().endsWith(".zip")) {
                    return true;
                }
                return false;
            }

            @Override
            public final String getDescription() {
                return "TAC Report File (*.zip)";
            }
        };
    }

    /**
     * Builds the panel and its frame. Generate is wired to TacReportGenerateListener and Cancel to
     * the confirmation logic. The parent is blocked from closing and shows an hourglass until
     * finish or confirmCancel restores it.
     */
    public static final void showReport(SSEJInternalFrame parent, String[] fileNames, TsInfo[] tsInfos, File defaultFile, MasterSessionInfo tacConfig, MeasurementIndexer testContext, String sessionId) {
        final TacReportPanel report = new TacReportPanel(parent, defaultFile, fileNames, tsInfos, tacConfig, testContext, sessionId);
        JPanel buttonPanel = new JPanel();
        final JButton okButton = new JButton("Generate");
        final JButton cancelButton = new JButton("Cancel");
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // Static, so only the most recent frame is tracked, and finish disposes whichever frame is
        // current.
        reportFrame = new SSEJInternalFrame(parent) {
            @Override
            public final void defaultClose() {
                // Closing the window runs the cancel check, and disposes the frame only when it
                // returns true.
                if (report.confirmCancel()) {
                    dispose();
                }
            }
        };
        // This is the panel-level frame that finish disposes once the report completes.
        reportFrame.setFrameIcon(Icons.LOGS_16);
        reportFrame.setClosable(true);
        reportFrame.setTitle("TAC Report");
        reportFrame.getContentPane().setLayout(new BorderLayout());
        reportFrame.getContentPane().add(report, BorderLayout.CENTER);
        reportFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        reportFrame.setResizable(true);
        DialogUtil.installDefaults(reportFrame.getRootPane());

        reportFrame.setHelpTopic("/help/start/howto/testrpt/rptover.htm#TAC_Report", MainMenu.getInstance());

        reportFrame.setVisible(true);
        reportFrame.toFront();

        // The listener receives the panel, the parent and the server list.
        okButton.addActionListener(new TacReportGenerateListener(report, parent, tsInfos));

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent ev) {
                ClientLog.log("RFD.canceled");
                // Generate stays disabled until the polling thread below gives up or the frame
                // closes.
                okButton.setEnabled(false);
                // confirmCancel returns true only when nothing is running, even after the user
                // confirms. While work runs, the frame stays open and polling starts instead.
                if (report.confirmCancel()) {
                    reportFrame.dispose();
                } else {
                    // Wait up to 30 seconds for the running work to stop
                    new Thread(() -> {
                        int waited = 0;
                        // Polls once a second for at most 30 seconds on a background thread. An
                        // interrupt is printed and does not count toward the 30.
                        while (!report.isComplete() && waited < 30) {
                            try {
                                Thread.sleep(1000);
                                ++waited;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The button is re-enabled on the event thread after completion or after
                        // 30 polls.
                        SwingUtilities.invokeLater(() -> okButton.setEnabled(true));
                    }).start();
                }
            }
        });
        // Keep the parent frame open while the report is running
        parent.setClosable(false);
        parent.setUpHourGlass();

        MainMenu.getFrameManager().addInternalFrame(reportFrame, parent);
        try {
            // The report frame takes the parent's bounds and maximized state. A refused setMaximum
            // is logged rather than aborting.
            reportFrame.setBounds(parent.getBounds());
            if (parent.isMaximum()) {
                reportFrame.setMaximum(true);
            }

        } catch (Exception e) {
            ClientLog.log("RFD.exception " + e);
            e.printStackTrace();
        }
    }

    /**
     * Takes outputDir and filePrefix from defaultFile. jbInit runs before the table exists because
     * it places fileScroll; the table is then put into that scroll's viewport. Any exception is
     * only printed, which can leave the panel partly built.
     */
    private TacReportPanel(SSEJInternalFrame parentFrame, File defaultFile, String[] fileNames, TsInfo[] tsInfos, MasterSessionInfo tacConfig, MeasurementIndexer testContext, String sessionId) {
        new BorderLayout();
        new JPanel();
        new JLabel();
        this.outputDir = defaultFile.getParent();
        this.tsInfos = tsInfos;
        this.reportFile = defaultFile;
        this.tacConfig = tacConfig;
        this.testContext = testContext;
        this.sessionId = sessionId;
        this.frame = parentFrame;
        this.filePrefix = Strings.TrimEnd(this.reportFile.getName(), 4) + "_";
        try {
            jbInit();
            fileModel = new OptionalFilesModel(fileNames);
            fileTable = new JTable(fileModel);
            fileTable.setDefaultRenderer(String.class, new StyledCellRenderer());
            // Keeps the checkbox column narrow.
            fileTable.getColumnModel().getColumn(0).setMaxWidth(55);
            fileTable.getColumnModel().getColumn(0).setPreferredWidth(45);
            // Selects the first row when the list is not empty.
            if (fileModel.getRowCount() > 0) {
                fileTable.getSelectionModel().setSelectionInterval(0, 0);
            }
            fileScroll.getViewport().add(fileTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when showCompletion returns true, meaning not cancelled and complete. It then
     * restores the parent and disposes the report frame later on the event thread. After a cancel
     * it does nothing, and the frame is closed through confirmCancel.
     */
    final void finish() {
        if (showCompletion()) {
            frame.setClosable(true);
            frame.cleanUpHourGlass();
            SwingUtilities.invokeLater(() -> {
                if (reportFrame != null) {
                    reportFrame.dispose();
                }
            });
        }
    }

    /**
     * Sets cancelled only once the user confirms. After that, showCompletion() will show no
     * summary for the rest of this panel's life.
     */
    private boolean confirmCancel() {
        // While work is running, it asks the user. On OK it marks both bars cancelled and cancels
        // the export thread. Either answer returns false, so callers keep the frame. Once
        // complete, it restores the parent and returns true.
        if (!isComplete()) {
            Boolean confirm = Dialogs.ShowOkCancel(this, "Are you sure?", "Cancel Confirm");
            if (confirm == Boolean.TRUE) {
                cancelled = true;
                tacProgress.markCancelled(true);
                tsLogsProgress.markCancelled(true);
                if (exportThread != null) {
                    exportThread.cancel();
                }
            } else {
                return false;
            }
            return false;
        }
        frame.setClosable(true);
        frame.cleanUpHourGlass();
        return true;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        // A null event gives a null source, which matches no control, so nothing happens.
        final Object src = ev != null ? ev.getSource() : null;
        if (selectAllButton == src) {
            // The model's array is filled directly, then the table is told to repaint all rows.
            Arrays.fill(fileModel.selected, true);
            fileModel.fireTableDataChanged();

        } else if (deselectAllButton == src) {
            Arrays.fill(fileModel.selected, false);
            fileModel.fireTableDataChanged();

        } else if (includeTsLogs == src) {
            // Unchecking disables Setup. Checking enables it and opens the connection
            // configuration at once.
            if (!includeTsLogs.isSelected()) {
                setupButton.setEnabled(false);
            } else {
                setupButton.setEnabled(true);

                // The "autoShow" preference picks the configure overload that takes no frame and
                // no message.
                boolean autoShow = "autoShow".equals(ClientPreferences.getInstance().getValue("TAC.TS.SSH.ConnDetailsMode"));
                if (autoShow) {
                    tunnelConfigs = LoginDialog.configure(tsInfos, tunnelConfigs);
                } else {
                    tunnelConfigs = LoginDialog.configure(frame, tsInfos, "<html>In order to retrieve the Test Server log files, the Client should have network<br>connectivity to the Test Server for accessing SSH services. Alternatively, the<br>Client can SSH to the TAS first, then SSH to the Test Server<br><br></html>", tunnelConfigs);
                }
            }
        } else if (setupButton == src) {
            // Setup has an effect only while TS logs are included.
            if (includeTsLogs.isSelected()) {
                tunnelConfigs = LoginDialog.configure(frame, tsInfos, "<html>In order to retrieve the Test Server log files, the Client should have network<br>connectivity to the Test Server for accessing SSH services. Alternatively, the<br>Client can SSH to the TAS first, then SSH to the Test Server<br><br></html>", tunnelConfigs);
            }

        } else if (browseButton == src) {
            ClientLog.log("RFD.Browse change target");
            String initialFile = outputField.getText();
            // The chooser restricts choices to zip files and starts at the current output path.
            JFileChooser chooser = FileChooserFactory.create(this, "RLM", new SSEJFileChooser.DefaultApprover("zip"));
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.addChoosableFileFilter(new SteFileFilter("zip"));
            chooser.setSelectedFile(new File(initialFile));
            int result = chooser.showDialog(this, "Set TAC Report File");
            if (result == JFileChooser.APPROVE_OPTION) {
                this.reportFile = chooser.getSelectedFile();
                // Appends ".zip" when missing, e.g. "/tmp/run" becomes "/tmp/run.zip". outputDir
                // and filePrefix are then recomputed, so later tarball names follow the new report
                // name.
                if (!reportFile.getName().endsWith(".zip")) {
                    reportFile = new File(reportFile.getParent(), reportFile.getName() + ".zip");
                }
                outputField.setText(reportFile.getAbsolutePath());
                this.outputDir = reportFile.getParent();
                this.filePrefix = Strings.TrimEnd(reportFile.getName(), 4) + "_";

                // This logs initialFile, the path before the change.
                ClientLog.log("RFD.TAC_File=" + initialFile);
            }
        }
    }

    /**
     * Clears idle under the panel lock before the thread starts, so isComplete reports busy at
     * once. tacProgress is handed to the thread, and its done() later triggers finish.
     */
    final void startExport() {
        synchronized (this) {
            idle = false;
        }
        ArrayList<File> mobileFiles = selectedFiles();
        exportThread = new TACExportThread(tacConfig, testContext, null, reportFile.getParentFile(), reportFile, sessionId, mobileFiles, tacProgress);
        tacProgress.update("Generate TAC Report");
        exportThread.start();
    }

    /**
     * Returns one File per checked row, in table order. It returns an empty list when nothing is
     * checked.
     */
    private final ArrayList<File> selectedFiles() {
        ArrayList<File> result = new ArrayList<>();
        for (int i = 0; i < fileModel.fileNames.length; i++) {
            if (fileModel.selected[i]) {
                result.add(new File(fileModel.fileNames[i]));
            }
        }
        return result;
    }

    /**
     * On cancel, isCancelled first closes the connections. The TS bar is then forced to 100 "
     * Canceled", and 100 is returned so the caller's own update also lands at 100.
     */
    private int computeProgress(int val) {
        if (isCancelled()) {
            tsLogsProgress.update(100, " Canceled");
            return 100;
        }
        return progressBase + (int) (progressScale * val);
    }

    /**
     * Returns false when cancelled or not complete. Otherwise it queues the summary dialog and
     * returns true before the user answers.
     */
    private boolean showCompletion() {
        if (cancelled)
            return false;
        if (isComplete()) {
            String message = "TAC report generation complete:\n\n" + reportFile.getAbsolutePath();
            boolean hasErrors = false;

            synchronized (resultFiles) {
                // Relies on resultErrors being at least as long as resultFiles, because index i is
                // read from both.
                for (int i = 0; i < resultFiles.size(); i++) {
                    if (null != resultFiles.get(i)) {
                        message += "\n" + resultFiles.get(i);
                    } else if (null != resultErrors.get(i)) {
                        message += "\n" + resultErrors.get(i);
                        hasErrors = true;
                    } else {
                        message += "\nGet TS Debug logs have errors, please check the detail logs.";
                    }
                }
            }

            final String finalMessage = message;
            final boolean errorsExist = hasErrors;
            
            // The button list and optIdx follow from two facts. With desktop and errors: View
            // Files, View Errors, Close, optIdx 1. With desktop and no errors: View Files, Close,
            // 0. Without desktop but with errors: View Errors, Close, 0. With neither: Close, -1.
            ArrayList<String> options = new ArrayList<>(Arrays.asList("Close"));
            int optIdx = -1;

            if (Desktop.isDesktopSupported()) {
                if (errorsExist) {
                    options = new ArrayList<>(Arrays.asList("View Files", "View Errors", "Close"));
                    optIdx = 1;
                } else {
                    options = new ArrayList<>(Arrays.asList("View Files", "Close"));
                    optIdx = 0;
                }
            } else if (errorsExist) {
                options = new ArrayList<>(Arrays.asList("View Errors", "Close"));
                optIdx = 0;
            }

            final Object[] finalOptions = options.toArray();
            final int optionIndex = optIdx;
            
            // The dialog is queued on the event thread, so this method can be called from any
            // thread. Because a non-null options array is passed, the buttons come from
            // finalOptions.
            SwingUtilities.invokeLater(() -> {
                int confirm = JOptionPane.showOptionDialog (this,
                        finalMessage,"Confirmation",
                        optionIndex,JOptionPane.PLAIN_MESSAGE,
                        null,finalOptions, finalOptions[0]);
                // optIdx is also the key used to decode the answer. With 1, button 0 opens the
                // folder and button 1 flushes the client log. With 0, button 0 flushes the log if
                // errors exist and opens the folder otherwise. Close or dismissing the dialog does
                // nothing.
                if (optionIndex == 1) {
                    if (confirm == 0) {
                        try {
                            File outputFolder = new File(reportFile.getParent());
                            Desktop.getDesktop().open(outputFolder);
                        } catch (Exception ex) {
                            Dialogs.ShowErrorDialog(frame, "Error opening folder: " + ex.getMessage());
                        }
                    } else if (confirm == 1) {
                        ClientLog.flush();
                    }
                } else if (optionIndex == 0) {
                    if (confirm == 0) {
                        if (errorsExist) {
                            ClientLog.flush();
                        } else {
                            try {
                                File outputFolder = new File(reportFile.getParent());
                                Desktop.getDesktop().open(outputFolder);
                            } catch (Exception ex) {
                                Dialogs.ShowErrorDialog(frame, "Error opening folder: " + ex.getMessage());
                            }
                        }
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Synchronized on the panel, which is the same lock startExport uses to clear idle.
     */
    private synchronized boolean isComplete () {
        return this.idle && this.ready;
    }

    /**
     * Styles the controls and stacks the rows vertically in optionsPanel at the top, with a
     * 130-pixel label column and 500-pixel fields. The file table's scroll pane goes in the
     * centre. The panel registers itself as listener for the five controls. Setup starts disabled
     * until TS logs are included.
     */
    private void jbInit() throws Exception {
        StyleUtil.Apply(outputLabel);
        StyleUtil.Apply(outputField);
        StyleUtil.Apply(browseButton);
        StyleUtil.Apply(selectAllButton);
        StyleUtil.Apply(deselectAllButton);
        StyleUtil.Apply(includeTsLogs);
        StyleUtil.Apply(tacProgress);
        StyleUtil.Apply(tsLogsProgress);
        StyleUtil.Apply(setupButton);
        StyleUtil.Apply(tacLabel);
        StyleUtil.Apply(tsLogsLabel);

        selectAllButton.setText("Select All");
        deselectAllButton.setText("Deselect All");
        // Read-only, so the path changes only through the browse button.
        outputField.setText(reportFile.getAbsolutePath());
        outputField.setEditable(false);
        outputField.setBackground(Color.white);

        tacProgress.setShowLabel(true);
        tacProgress.setString("TAC Report Progress");
        tsLogsProgress.setString("TS Logs Progress");
        tsLogsProgress.setShowLabel(true);
        tsLogsProgress.setIndeterminate(false);

        browseButton.setToolTipText("Select a different directory/folder to save files to");
        setupButton.setEnabled(false);

        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        JPanel tacRow = new JPanel();
        tacRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        tacLabel.setPreferredSize(new Dimension(130, 20));
        tacRow.add(tacLabel);
        tacProgress.setPreferredSize(new Dimension(500, 20));
        tacRow.add(tacProgress);
        optionsPanel.add(tacRow);

        JPanel tsLogsRow = new JPanel();
        tsLogsRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        tsLogsLabel.setPreferredSize(new Dimension(130, 20));
        tsLogsRow.add(tsLogsLabel);
        tsLogsProgress.setPreferredSize(new Dimension(500, 20));
        tsLogsRow.add(tsLogsProgress);
        optionsPanel.add(tsLogsRow);

        JPanel outputRow = new JPanel();
        outputRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        outputLabel.setPreferredSize(new Dimension(130, 20));
        outputRow.add(outputLabel);
        outputField.setPreferredSize(new Dimension(500, 20));
        outputRow.add(outputField);
        browseButton.setPreferredSize(new Dimension(30, 20));
        outputRow.add(browseButton);
        optionsPanel.add(outputRow);

        JPanel setupRow = new JPanel();
        setupRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        includeTsLogs.setPreferredSize(new Dimension(130, 20));
        setupRow.add(includeTsLogs);
        setupButton.setPreferredSize(new Dimension(130, 20));
        setupRow.add(setupButton);
        optionsPanel.add(setupRow);

        JPanel buttonRow = new JPanel();
        buttonRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        selectAllButton.setPreferredSize(new Dimension(130, 20));
        buttonRow.add(selectAllButton);
        deselectAllButton.setPreferredSize(new Dimension(130, 20));
        buttonRow.add(deselectAllButton);
        optionsPanel.add(buttonRow);

        this.setLayout(new BorderLayout());
        this.add(optionsPanel, BorderLayout.NORTH);
        this.add(fileScroll, BorderLayout.CENTER);
        selectAllButton.addActionListener(this);
        deselectAllButton.addActionListener(this);
        includeTsLogs.addActionListener(this);
        setupButton.addActionListener(this);
        browseButton.addActionListener(this);
    }

    /**
     * Two columns: a checkbox and the file name. The selected array is index-aligned with
     * fileNames, and Select All, Deselect All and selectedFiles use it directly.
     */
    final class OptionalFilesModel extends AbstractTableModel {
        final boolean[] selected;
        final String[] fileNames;

        /**
         * Row 0 and every name ending in ".db" start checked. For example,
         * {"a.log","b.db","c.txt"} gives true, true, false; an empty array gives no rows.
         */
        OptionalFilesModel (String[] fileNames) {
            this.fileNames = fileNames;
            selected = new boolean[this.fileNames.length];
            for (int i = 0; i < fileNames.length; ++i) {
                selected[0] = true;
                if (fileNames[i].endsWith(".db"))
                    selected[i] = true;
            }
        }

        @Override
        public final Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 gives the Boolean flag, column 1 gives the name, and any other column gives
            // null.
            if (columnIndex == 0)
                return selected[rowIndex];
            else if (columnIndex == 1)
                return fileNames[rowIndex];
            return null;
        }

        @Override
        public final int getRowCount() {
            return selected.length;
        }

        /**
         * Only the checkbox column can be edited.
         */
        @Override
        public final boolean isCellEditable(int arg0, int column) {
            if (column == 0)
                return true;
            else
                return false;
        }

        @Override
        public final String getColumnName(int col) {
            // "X" heads the checkbox column; every other column is headed "Optional Files".
            if (col == 0)
                return "X";
            else
                return "Optional Files";
        }

        @Override
        public final int getColumnCount() {
            return 2;
        }

        @Override
        public final void setValueAt(Object value, int row, int col) {
            // Ignores non-Boolean values, other columns and rows at or past the end.
            if (col == 0 && value instanceof Boolean && row < selected.length)
                selected[row] = (Boolean) value;
        }

        @Override
        public final Class<?> getColumnClass(int col) {
            // Reporting Boolean for column 0 makes JTable render and edit that column as a
            // checkbox.
            if (col == 0)
                return Boolean.class;
            return String.class;
        }
    }
    
    /**
     * Thread-safe accumulator for remote command output. Every method locks the buffer, so drain
     * returns and empties it in one step.
     */
    public final class OutputBuffer implements TsConfigLookup.OutputListener {
        private final StringBuffer sb = new StringBuffer();
        /**
         * Never set back to false, so only the first appendAndNoteLogout call is logged.
         */
        private boolean loggedOut;

        public final synchronized void append(String s) {
            sb.append(s);
        }

        public final synchronized void appendAndNoteLogout(String s) {
            sb.append(s);
            if (loggedOut)
                return;
            loggedOut = true;
            ClientLog.log("RFD.RCV.Logged out? : " + s);
        }

        public final synchronized String drain() {
            String result = sb.toString();
            sb.setLength(0);
            return result;
        }

        public final synchronized void clear() {
            sb.setLength(0);
        }
    }

    /**
     * Three authentication modes.
     */
    enum AuthMode {
        None, Legacy, Secure
    }

    /**
     * Forwards TsConfigLookup log lines to the client log with an "RFD.TSCommLog: " prefix.
     */
    static final class CommLogger extends TsConfigLookup.LogSink {
        public final void logMessage(String s) {
            ClientLog.log("RFD.TSCommLog: " + s);
        }
    }

    /**
     * The constructor installs a new tsComm on the panel using whatever outputBuffer exists at
     * that moment. run() logs in and records failures in loginError.
     */
    public final class LoginTask implements Runnable {
        private final LoginDialog selConfig;
        private TsInfo tsInfo = null;
        private TacReportPanel owner;

        public LoginTask(TsInfo tsConfig, LoginDialog selConfig) {
            this.selConfig = selConfig;
            this.tsInfo = tsConfig;
            owner = TacReportPanel.this;
            owner.tsComm = new TsConfigLookup(tsConfig, new CommLogger(), owner.outputBuffer);
        }

        @Override
        public final void run() {
            try {
                TsInfo tsConfig = this.tsInfo;
                // A direct login uses the dialog host and the server's SSH port. A tunneled login
                // uses the tunnel host and port, followed by an inner login through it.
                AuthMode authMode = AuthMode.None;
                String serverPassword = getSshPassword(tsConfig);
                String loginHost = selConfig.getHost();
                int port = tsConfig.getSshPort();
                if (selConfig.isTunneled()) {
                    authMode = AuthMode.Secure;
                    serverPassword = getSshPassword(tsConfig);
                    loginHost = selConfig.getTunnelHost();
                    port = selConfig.getTunnelPort();
                }

                ClientLog.log("RFD.TsDirBrws.login to " + loginHost + ":" + port);

                boolean loggedIn;
                // With no credentials, the fixed account logs in with the SSH password. With a
                // user but no key file, that user logs in with the password. With a key file, the
                // key is used and the password is null.
                HttpResult<String, File> creds = new CredentialsProvider().getCredentials();
                if (creds == null) {
                    loggedIn = owner.tsComm.login(loginHost, port, "spcoast", serverPassword, null);
                } else {
                    if (creds.getKeyFile() == null)
                        loggedIn = owner.tsComm.login(loginHost, port, creds.getUser(), serverPassword, null);
                    else
                        loggedIn = owner.tsComm.login(loginHost, port, creds.getUser(), null, creds.getKeyFile());
                }
                // The inner login result is only logged; loginError is set only when the outer
                // login fails.
                if (loggedIn && selConfig.isTunneled()) {
                    ClientLog.log("RFD.TsDirBrws.innerLogin to " + selConfig.getInnerUser() + ":" + selConfig.getInnerPort());

                    ClientLog.log("RFD.TsDirBrws.InnerLogin: " + owner.tsComm.innerLogin(selConfig.getInnerUser(), selConfig.getInnerPort()));
                } else if (!loggedIn) {
                    owner.loginError = "SSH Login: Failed to connect to server: " + loginHost + ":" + port;
                }
            } catch (Exception e) {
                e.printStackTrace();
                owner.outputBuffer.append("LoginException: " + e);
                owner.loginError = "LoginException: " + e;
            }
        }
    }

    /**
     * Reports the start on the TS bar, targets outputDir and installs a fresh OutputBuffer. run()
     * generates the tarball, expects exactly one listed match and downloads it on the same thread.
     * It disconnects tsComm in every case.
     */
    public final class TarballGenerateTask implements Runnable {
        private File localDir = null;
        private TsInfo tsInfo = null;
        private final LoginDialog selConfig;

        private TacReportPanel owner;

        public TarballGenerateTask(TsInfo tsConfig, LoginDialog selConfig) {
            owner = TacReportPanel.this;
            owner.tsLogsProgress.update(owner.progressBase, "Generating TS tarball. This may take a while, please hang on");
            this.tsInfo = tsConfig;
            this.selConfig = selConfig;
            this.localDir = new File(owner.outputDir);
            // tsComm keeps the buffer it was created with, so this buffer reaches it only if the
            // LoginTask is built after this task.
            owner.outputBuffer = new OutputBuffer();
        }

        @Override
        public final void run() {
            try {
                // Cleared first so that drain() below sees only this command's output.
                owner.outputBuffer.clear();
                // Generate the tarball
                if (!owner.tsComm.generateAllLogsTarball()) {
                    // "command not found" marks a server without the feature, as opposed to a
                    // generation failure.
                    if (owner.outputBuffer.drain().contains("command not found")) {
                        owner.tsLogsProgress.update(owner.computeProgress(100), tsInfo.getName() + " does not support this feature");
                        ClientLog.log("RFD.TsDirBrws.error1");
                    } else {
                        owner.tsLogsProgress.update(owner.computeProgress(100), tsInfo.getName() + " Failed to generate TS Logs tarball");
                        ClientLog.log("RFD.TsDirBrws.error2");
                    }
                    return;
                }
                // Figure out what was generated
                List<FileInfo> fi = owner.tsComm.listFiles(tarballFile.getDirectory().toString(), tarballFile);
                // Zero matches and more than one match are both treated as failure.
                if (fi.size() != 1) {
                    owner.tsLogsProgress.update(owner.computeProgress(100), tsInfo.getName() + " Failed to generate TS Logs tarball, not found on TS");
                    ClientLog.log("RFD.TsDirBrws.derror3");
                    return;
                }
                ClientLog.log("RFD.TsDirBrws.retrieve " + fi.get(0).toString());
                // Download it
                downloadTarball(tsInfo, selConfig, fi.get(0), localDir);
            } catch (Exception e) {
                owner.tsLogsProgress.update(owner.computeProgress(100), tsInfo.getName() + " Exception generating tarball: " + e);
            } finally {
                // Runs even on the early returns; the download uses its own sshClient.
                owner.tsComm.disconnect();
            }
        }
    }

    /**
     * Holds one remote file and its local target. The constructor records the size and moves the
     * TS bar. run() opens a separate SSH/SCP connection, downloads, and deletes the remote copy on
     * success.
     */
    final class TarballDownloadTask implements Runnable {
        TsInfo tsInfo = null;
        private final LoginDialog selConfig;
        private final FileInfo fi;
        private final File localFile;
        long fileSize;

        TarballDownloadTask(TsInfo tsConfig, LoginDialog selConfig, FileInfo fi, File localFile) {
            this.tsInfo = tsConfig;
            this.selConfig = selConfig;
            this.fi = fi;
            this.fileSize = fi.getSize();
            this.localFile = localFile;
            tsLogsProgress.update(computeProgress(50), this.tsInfo.getName() + " Download TS Tarball Progress");
        }

        TacReportPanel owner() {
            return TacReportPanel.this;
        }

        @Override
        public final void run() {
            ClientLog.log("RFD.TarBallRetrieve.running");
            // Kept in the panel field so that a cancel can disconnect the connection this task
            // opens.
            sshClient = null;
            try {
                // Establish a new SSH connection
                tsLogsProgress.update(computeProgress(50), this.tsInfo.getName() + "Opening ssh/scp connection...");
                // Without login settings it reports "Not connected" and stops.
                if (selConfig == null) {
                    tsLogsProgress.update(computeProgress(100), this.tsInfo.getName() + " Not connected");
                    return;
                }
                if (directHost == null) {
                    String host = (selConfig.isTunneled()) ? selConfig.getTunnelHost() : selConfig.getHost();
                    int port = (selConfig.isTunneled()) ? selConfig.getTunnelPort() : selConfig.getPort();
                    String password = selConfig.getPassword();
                    sshClient = TsDirBrowser.createSshClient(host, port, password);
                } else {
                    AuthMode authMode = AuthMode.None;
                    sshClient = new SshClient(selConfig.getHost(), tsInfo.getSshPort(), "cfguser", getSshPassword(tsInfo));
                }

                tsLogsProgress.update(computeProgress(50), this.tsInfo.getName() + " Logging in...");
                String s;
                // login() and innerLogin() return null on success and an error text otherwise.
                // When not tunneled, s is still null from login, so the check below passes.
                if ((s = sshClient.login()) != null) {
                    tsLogsProgress.update(computeProgress(100), this.tsInfo.getName() + " Failed to login: " + s);
                    return;
                }
                if (selConfig.isTunneled()) {
                    s = sshClient.innerLogin(selConfig.getInnerUser(), selConfig.getInnerPort());
                }
                if (s != null) {
                    tsLogsProgress.update(computeProgress(100), this.tsInfo.getName() + " Failed to inner login: " + s);
                    return;
                }

                tsLogsProgress.update(computeProgress(55), this.tsInfo.getName() + " Transferring " + fi);

                TsConfigLookup.RemoteDir remDir = logsDir;
                // Escapes double quotes with a backslash, so a"b becomes a\"b. remDir records
                // which directory the file came from, so the later delete targets the same place.
                String logPath = logsDir.toString() + "/" + fi.getName().replaceAll("\"", "\\\\\"");
                if (fi.getName().startsWith("ts_logs")) {
                    logPath = (remDir = spcoastDir).toString() + "/" + fi.getName().replaceAll("\"", "\\\\\"");
                }
                String localPath = localFile.getAbsolutePath();
                // An existing local file is deleted first, so the isFile check after the download
                // reflects this transfer.
                if (localFile.isFile()) {
                    localFile.delete();
                    ClientLog.log("RFD.TsDirRetrieve.delete: " + localFile.getAbsolutePath());
                }
                boolean ok = sshClient.download(logPath, localPath, new TsLogDownloadProgressListener(this));
                ClientLog.log("RFD.TarBallRetrieve.SCP logging: " + sshClient.getLog());
                // There are three outcomes. A failed transfer marks the bar as failed. A transfer
                // with the file present records the path and deletes the remote copy. A reported
                // success with no file is only logged, and the bar is left where it was.
                if (!ok) {
                    tsLogsProgress.update(computeProgress(100), this.tsInfo.getName() + " Download failed");
                    ClientLog.log("RFD.TarBallRetrieve.download FAILED " + sshClient.getLastError());
                    ClientLog.log(sshClient.getLog());
                } else if (localFile.isFile()) {
                    tsLogsProgress.update(computeProgress(100), this.tsInfo.getName() + "  log files successfully created.");
                    ClientLog.log("RFD.TarBallRetrieve.download OK " + localFile.getAbsolutePath());
                    synchronized (resultFiles) {
                        lastDownloadPath = localFile.getAbsolutePath();
                    }
                    // The delete goes through tsComm, while its error text is read from sshClient.
                    if (tsComm.deleteRemoteFile(remDir, fi.getName())) {
                        ClientLog.log("RFD.TarBallRetrieve.deleted OK " + logPath);
                    } else {
                        ClientLog.log("RFD.TarBallRetrieve.delete failed " + logPath + ": " + sshClient.getLastError());
                        ClientLog.log(sshClient.getLog());
                    }
                } else {
                    ClientLog.log("RFD.TarBallRetrieve.download Unknown Issue" + sshClient.getLog());
                }
            } catch (Exception e) {
                tsLogsProgress.update(computeProgress(100), this.tsInfo.getName() + " Exception during download: " + e);
                ClientLog.log("RFD.TarBallRetrieve.download Execption" + e);
                ClientLog.log("RFD.SSH Log:\n" + sshClient.getLog());
            } finally {
                // Disconnect errors are ignored, and the field is cleared so that a later cancel
                // skips it.
                try {
                    if (sshClient != null) {
                        sshClient.disconnect();
                        sshClient = null;
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Beyond answering, it disconnects tsComm and sshClient when cancelled. Because
     * computeProgress calls it on every update, the first progress update after a cancel tears the
     * connections down.
     */
    private boolean isCancelled() {
        if (cancelled) {
            ClientLog.log("RFD.TS Tarball Canceled");
            try {
                if (tsComm != null)
                    tsComm.disconnect();
                if (sshClient != null) {
                    sshClient.disconnect();
                    sshClient = null;
                }
            } catch (Exception e) {
                //ignore
            }
            return true;
        }
        return false;
    }

    /**
     * Names the local file from filePrefix, server name and remote name, then runs the download
     * synchronously on the caller's thread.
     */
    protected final void downloadTarball(TsInfo tsc, LoginDialog configToUse, FileInfo fi, File localDir) {
        File localFile = new File(localDir, filePrefix + tsc.getName() + "-" + fi.getName());
        TarballDownloadTask task = new TarballDownloadTask(tsc, configToUse, fi, localFile);
        task.run();
    }
    /**
     * Uses the cached "spcoast_password" setting first. Without it, it falls back to the server's
     * getSpc() value if that is non-empty, and otherwise to a fixed default.
     */
    protected static final String getSshPassword(TsInfo tsc) {
        String pass = ConfigInfoCache.getInstance().getSetting("spcoast_password");
        if (pass != null)
            return pass;
        return tsc.getSpc() != null && tsc.getSpc().length() > 0 ? tsc.getSpc() : ".spcoast";
    }
}
