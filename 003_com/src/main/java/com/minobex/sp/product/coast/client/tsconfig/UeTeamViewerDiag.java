/*
 * Modal dialog that gets a TeamViewer ID for one serial number from the test server over SSH and
 * launches a locally chosen TeamViewer client with it. ShowDialog clicks the determine-ID button
 * before showing the dialog, which starts a background thread that logs in when needed, requests
 * the ID, then polls the session output until the remote script ends. Launch starts a ScriptRunner
 * thread that runs the client with the ID. Once a ScriptRunner exists, the fetch thread's final
 * cleanup closes the dialog. The client path is kept in ClientPreferences under TEAMVIEWER_EXE,
 * and OutputBuffer collects session output for login error messages.
 */
package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ImportProgressBar;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.CredentialsProvider;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog to manage the UeTeamViewer and launching it
 *
 */
public final class UeTeamViewerDiag extends JDialog implements ActionListener {

    /**
     * Passed to LoginDialog.prompt; HTML so the br tags break lines.
     */
    private static final String LOGIN_MSG = "<html>In order to retrieve the TeamViewer details, the Client should have network<br>connectivity to the Test Server for accessing SSH services. Alternatively, the<br>Client can SSH to the TAS first, then SSH to the Test Server<br><br></html>";

    /**
     * Preference key; read in the constructor and written only by saveSettings.
     */
    public static final String TEAMVIEWER_EXE = "UTV.pathname";
    /**
     * Last saved client path; the constructor turns a null preference into "" so the equals check
     * in saveSettings never gets null.
     */
    private String originalTeamViewer = "";
    private JFileChooser fileChooser = null;
    long lastRefresh = 0;
    /**
     * Null until Launch; once set it is never cleared, keeps Launch disabled and makes the fetch
     * thread's cleanup close the dialog.
     */
    ScriptRunner sequencer = null;
    /**
     * Listener handed to comm; its buffered text is drained into the message shown after a failed
     * login.
     */
    final OutputBuffer receiver;
    final String sn;

    private final String pwd;
    final TsInfo tsInfo;
    /**
     * One SSH session per dialog, reused across ID fetches and closed in dispose.
     */
    protected final TsConfigLookup comm;


    private final JPanel jPanelClose = new JPanel();
    final ImportProgressBar jProgress = new ImportProgressBar();

    final JPanel jPanelCenter = new JPanel();

    private final JLabel jLblId = new JLabel("TeamViewer ID");
    final JTextField jTxtId = new JTextField();
    final JButton jBtnDetermineId = new JButton(Icons.RECYCLE_16);

    // TeamViewer details
    private final JLabel jLblExe = new JLabel("TeamViewer Client");
    private final JTextField jTxtExe = new JTextField();
    private final JButton jBtnSet = new JButton("...");

    final JButton jBtnLaunch = new JButton("Launch");
    private final JButton jBtnClose = new JButton("Close");

    /**
     * Builds the SSH helper, lays out the widgets, fills in the saved client path and sets the
     * initial button state; a failure here is logged and the dialog is still returned.
     */
    public UeTeamViewerDiag(final Frame owner, final TsInfo tsInfo, final String tsText, final String sn)
    {
        super(owner);
        this.originalTeamViewer = ClientPreferences.getInstance().get(TEAMVIEWER_EXE);
        this.sn = sn;
        receiver = new OutputBuffer();
        TsDirBrowser.AuthMode authMode = TsDirBrowser.AuthMode.None;
        pwd = TsDirBrowser.getPassword(tsInfo);
        this.comm = new TsConfigLookup(tsInfo, new TsDirBrowser.CommLogger(), receiver);
        this.tsInfo = tsInfo;
        try {
            jbInit();
            if (this.originalTeamViewer != null) {
                jTxtExe.setText(this.originalTeamViewer);
            } else {
                this.originalTeamViewer = "";
            }
            // Initialize the button states
            actionPerformed(new ActionEvent(this, 0, ""));
        } catch(Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error(AppLogger.stackTrace(e));
        }
    }

    /** Shows the dialog and starts determining the TeamViewer ID, prompting for ts login credentials if not already logged in
     * @return always null */
    public static String ShowDialog(JComponent parent, TsInfo tsInfo, String tsText, String sn) {
        ClientLog.log("UTV.init TS: " + tsInfo.getName() + "@" + tsText);
        Frame owner = null;
        // An owner is used only when the parent's top-level window is a Frame; otherwise the
        // dialog gets a null owner.
        if (parent != null && parent.getTopLevelAncestor() instanceof Frame) {
            owner = (Frame) parent.getTopLevelAncestor();
        }
        final UeTeamViewerDiag diag = new UeTeamViewerDiag(owner, tsInfo, tsText, sn);
        diag.pack();
        diag.setLocationRelativeTo(parent);
        diag.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // doClick runs actionPerformed on this thread and starts the fetch thread before the
        // dialog is shown; setVisible then blocks, since the dialog is modal, while that thread
        // works.
        diag.jBtnDetermineId.doClick();
        diag.setVisible(true);
        return null;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e != null) {
            final Object source = e.getSource();
            if (source == jBtnDetermineId) {
                ClientLog.log("UTV.DetermineId for " + sn);
                // Stays disabled until the fetch thread's cleanup re-enables it, so a second fetch
                // cannot start by clicking while one runs.
                jBtnDetermineId.setEnabled(false);
                jBtnLaunch.setEnabled(jTxtExe.getText().length() > 0 && jTxtId.getText().length() > 0);
                // SSH login and the roughly 50-second output wait run off the event thread so the
                // dialog stays responsive.
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            // An open, logged-in session from an earlier fetch is reused and login
                            // is skipped.
                            if (comm.isConnected() && comm.isLoggedIn()) {
                                jProgress.init("Connecting", "Connecting");
                            } else {
                                TsDirBrowser.AuthMode authMode = TsDirBrowser.AuthMode.None;
                                String pwd = TsDirBrowser.getPassword(tsInfo);
                                String host = tsInfo.getSshIp();
                                int port = tsInfo.getSshPort();
                                LoginDialog d;
                                // Null means the user cancelled; the return still passes through
                                // the finally block, which restores the buttons.
                                if ((d = LoginDialog.prompt(jPanelCenter, tsInfo, LOGIN_MSG, true)) == null) {
                                    ClientLog.log("UTV.Login canceled");
                                    return;
                                }
                                d.prepare();
                                final LoginDialog dd = d;
                                // With inner login, the first hop goes to the host and port typed
                                // in the dialog, and innerLogin then reaches the test server from
                                // there.
                                if (d.useInnerLogin.isSelected()) {
                                    authMode = TsDirBrowser.AuthMode.Secure;
                                    pwd = TsDirBrowser.getPassword(tsInfo);
                                    host = d.getHost();
                                    port = d.getPort();
                                }
                                jProgress.init("Login to TS", "Login to TS");
                                ClientLog.log("UTV.login to " + host + ":" + port);
                                boolean ok;
                                CredentialsProvider credProvider = new CredentialsProvider();
                                HttpResult<String, File> credentials = credProvider.getCredentials();
                                // Three cases: no credentials uses the fixed user "spcoast" with
                                // the password; credentials without a key file use their user with
                                // the password; with a key file, their user and key with no
                                // password.
                                if (credentials == null) {
                                    ok = comm.login(host, port, "spcoast", pwd, null);
                                } else {
                                    if (credentials.getKeyFile() == null) {
                                        ok = comm.login(host, port, credentials.getUser(), pwd, null);
                                    } else {
                                        ok = comm.login(host, port, credentials.getUser(), null, credentials.getKeyFile());
                                    }
                                }
                                if (!ok) {
                                    ClientLog.log("UTV.Login failed");
                                    // drain also empties the buffer, so a later failure shows only
                                    // output gathered after this one.
                                    final String info = host + ":" + port + "\n" + receiver.drain();
                                    if (Boolean.TRUE == Dialogs.ShowYesNo(jPanelCenter, "There were problems connecting to " + info + "\nDo you want to try again?", "Error!")) {
                                        // Re-enters the handler with the same event, which starts
                                        // a fresh fetch thread; this thread then returns.
                                        actionPerformed(e);
                                    }
                                    return;
                                }
                                if (d.useInnerLogin.isSelected()) {
                                    ClientLog.log("UTV.innerLogin to " + d.getInnerHost() + ":" + d.getInnerPort());
                                    if (!comm.innerLogin(d.getInnerHost(), d.getInnerPort())) {
                                        ClientLog.log("UTV.InnerLogin failed");
                                        Dialogs.ShowErrorDialog(jPanelCenter, "The inner login from TAS to TS failed");
                                        return;
                                    }
                                }
                            }

                            // Fetch the TeamViewer ID
                            try {
                                jProgress.update("Waiting for TeamViewer ID");
                                final String id = comm.requestTeamViewerId(sn);
                                // A null reply or one starting with "ERROR" is shown to the user
                                // as an error, and no ID is set.
                                if (id == null || id.startsWith("ERROR")) {
                                    Dialogs.ShowErrorDialog(UeTeamViewerDiag.this, id);
                                    return;
                                } else {
                                    jTxtId.setText(id.trim());
                                    // Launch is enabled only if nothing has been launched yet.
                                    jBtnLaunch.setEnabled(id.trim().length() > 0 && sequencer == null);
                                    lastRefresh = System.currentTimeMillis();
                                    String resp = "";
                                    int secs = 0;
                                    jProgress.setIndeterminate(false);
                                    jProgress.update(0, "Waiting for TeamViewer Connection");
                                    // Up to 50 passes, each sleeping 1 s and then reading for up
                                    // to 1000 ms; the progress value grows by 2 per pass, for
                                    // example 20 after 10 passes and 100 on the last.
                                    for (int i = 0 ; i < 50; i++) {
                                        try {
                                            Thread.sleep(1000);
                                            secs+=2;
                                            jProgress.update(secs, "Launch Now, Waiting for TeamViewer Connection");
                                        } catch (InterruptedException ignore) {
                                        }
                                        final String r = comm.readOutput(1000);
                                        // A null read is taken to mean the remote script has
                                        // ended.
                                        if (r == null) {
                                            ClientLog.log("UTV.TeamViewer script finished");
                                            return;
                                        }
                                        // Output accumulates across reads, so an end marker split
                                        // over two reads is still found.
                                        resp += r;
                                        if (resp.contains(comm.getEndMarker())) {
                                            ClientLog.log("UTV.TeamViewer script finished2");
                                            return;
                                        }
                                    }
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        } finally {
                            // Runs on every exit path (cancel, failed login, error reply, script
                            // end or timeout), with the widget changes posted to the event thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public final void run() {
                                    jBtnDetermineId.setEnabled(true);
                                    jProgress.update(0);
                                    jProgress.done();
                                    // After a launch the dialog closes itself; otherwise Launch is
                                    // disabled because the session waiting for a connection has
                                    // ended.
                                    if (sequencer != null) {
                                        ClientLog.log("UTV.AutoClose");
                                        setVisible(false);
                                        dispose();
                                    } else {
                                        jBtnLaunch.setEnabled(false);
                                    }
                                }
                            });
                        }
                    }
                }.start();
            } else if (source == jBtnLaunch) {
                ClientLog.log("UTV.Launch");
                final File f = new File(jTxtExe.getText());
                if (!f.isFile()) {
                    Dialogs.ShowErrorDialog(UeTeamViewerDiag.this, "TeamViewer File not found: " + f.getAbsolutePath());
                    return;
                }
                // Disable buttons until done launch
                if (jBtnDetermineId.isEnabled()) {
                    // When no fetch is running, this starts one, so the wait for a TeamViewer
                    // connection runs and its cleanup then closes the dialog.
                    jBtnDetermineId.doClick();
                }
                jBtnClose.setEnabled(false);
                jBtnLaunch.setEnabled(false);
                jBtnDetermineId.setEnabled(false);
                jBtnSet.setEnabled(false);
                // Assigned before start, so the fetch thread's cleanup sees a non-null sequencer
                // and closes the dialog.
                sequencer = new ScriptRunner(f.getAbsolutePath());
                sequencer.start();
                return;
            } else if (source == jBtnSet) {
                ClientLog.log("UTV.SetTeamViewer");
                browseForTeamViewer();
            } else if (source == jBtnClose) {
                ClientLog.log("UTV.Close");
                setVisible(false);
                dispose();
                return;
            }
        }
        // Shared tail for the constructor's call, the determine-ID branch and the set-path branch:
        // Launch needs a client path, an ID and no earlier launch.
        jBtnLaunch.setEnabled(jTxtExe.getText().length() > 0 && jTxtId.getText().length() > 0 && sequencer == null);
    }

    private void jbInit() throws Exception {
        // The window's close button does nothing; only Close, or the auto-close after a launch,
        // disposes the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setForeground(Color.black);
        setModal(true);
        setResizable(false);
        setTitle("TeamViewer Utilities for sn=" + sn);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jProgress, BorderLayout.NORTH);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelClose, BorderLayout.SOUTH);
        // Define panel
        jPanelCenter.setPreferredSize(new Dimension(500, 130));
        // With a null layout the setBounds calls below fix each widget's position, and the
        // preferred size gives pack the panel's size.
        jPanelCenter.setLayout(null);
        jPanelCenter.add(jLblId);
        jPanelCenter.add(jTxtId);
        jPanelCenter.add(jBtnDetermineId);
        jPanelCenter.add(jLblExe);
        jPanelCenter.add(jTxtExe);
        jPanelCenter.add(jBtnSet);
        // Define close panel
        jPanelClose.add(jBtnLaunch);
        jPanelClose.add(jBtnClose);
        // Style
        StyleUtil.ApplyAll(jPanelCenter);
        // Position
        jLblId.setBounds(10, 5, 130, 20);
        jTxtId.setBounds(140, 5, 200, 20);
        jBtnDetermineId.setBounds(350, 5, 25, 20);
        jLblExe.setBounds(10, 30, 130, 20);
        jTxtExe.setBounds(140, 30, 200, 20);
        jBtnSet.setBounds(350, 30, 25, 20);
        // State
        jTxtId.setEditable(false);
        jTxtId.setBackground(Color.white);
        jTxtExe.setEditable(false);
        jTxtExe.setBackground(Color.white);
        // Events
        jBtnClose.addActionListener(this);
        jBtnSet.addActionListener(this);
        jBtnDetermineId.addActionListener(this);
        jBtnLaunch.addActionListener(this);
        // ShowDialog calls pack after construction, so the packed size replaces this size when the
        // dialog is opened that way.
        setSize(605, 155);
        jBtnSet.setToolTipText("Set the TeamViewer executable to launch");
        jBtnDetermineId.setToolTipText("Executes activate-ue-teamviewer command on the TS to determine the TeamViewer ID on the UE");
        jBtnLaunch.setToolTipText("Calls the locally configured TeamViewer Client, passing the TeamViewer ID");
        jProgress.setBusy(true);
    }

    /**
     * Writes and saves preferences only when the path changed: with "" stored and "/opt/tv"
     * chosen, it saves and remembers "/opt/tv"; choosing "/opt/tv" again saves nothing.
     */
    final void saveSettings() {
        boolean updated = false;
        final String teamViewerName = jTxtExe.getText();
        final ClientPreferences prefs = ClientPreferences.getInstance();
        if (!teamViewerName.equals(originalTeamViewer)) {
            ClientLog.log("UTV.SaveSettings Terminal: " + teamViewerName);
            prefs.set(TEAMVIEWER_EXE, teamViewerName);
            updated = true;
        }
        if (updated) {
            prefs.save();
            originalTeamViewer = teamViewerName;
        }
    }

    @Override
    public final void dispose() {
        // Closes the SSH session before the window is released; reached from Close and from the
        // auto-close after a launch.
        comm.close();
        super.dispose();
    }

    /**
     * Preselects the current path if that file still exists; an approved choice is shown and saved
     * at once, while a directory or cancel changes nothing.
     */
    final void browseForTeamViewer() {
        setupUploadChooser();
        if (jTxtExe.getText().length() > 0) {
            final File f = new File(jTxtExe.getText());
            if (f.isFile()) {
                fileChooser.setSelectedFile(f);
            }
        }
        final int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File f = fileChooser.getSelectedFile();
            if (f != null && f.isFile()) {
                jTxtExe.setText(f.getAbsolutePath());
                saveSettings();
            }
        }
    }


    /**
     * Created once and reused. The accept-all filter is turned off, so only directories and files
     * whose names contain "TeamViewer" are listed.
     */
    private void setupUploadChooser() {
        if (fileChooser == null) {
            fileChooser = SSEJFileChooser.NewInstance(this);
            fileChooser.setDialogTitle("Select TeamViewer Client Executable");
            fileChooser.setApproveButtonText("Select");
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setApproveButtonToolTipText("Sets the TeamViewer executable to be called by Landslide Client");
            final FileFilter f = new FileFilter() {
                @Override
                public final boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    if (f.isFile() && f.getName().contains("TeamViewer")) {
                        return true;
                    }
                    return false;
                }
                @Override
                public final String getDescription() {
                    return "TeamViewer Client Executable";
                }
            };
            fileChooser.addChoosableFileFilter(f);
            fileChooser.setFileFilter(f);
        }
    }

    /**
     * Handles comm lib output, with convenient buffer methods
     */
    class OutputBuffer implements TsConfigLookup.Listener {
        /**
         * Every method synchronizes on this buffer, so appends from the session never interleave
         * with a drain.
         */
        private final StringBuffer out = new StringBuffer();
        private boolean loggedOut;
        public final synchronized void append(String text) {
            out.append(text);
        }
        /**
         * Text is appended on each call, but "Logged out" is logged only on the first call for
         * this buffer.
         */
        public final synchronized void loggedOut(String text) {
            out.append(text);
            if (loggedOut) {
                return;
            }
            loggedOut = true;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public final void run() {
                    ClientLog.log("Logged out");
                }
            });
        }
        public final synchronized String drain() {
            final String result = out.toString();
            out.setLength(0);
            return result;
        }
    }

    /** Background thread used to launch the TeamViewer client */
    class ScriptRunner extends Thread {
        private String scriptPath;
        /**
         * scriptPath is the client executable, run with the arguments "--id" and the ID text.
         */
        ScriptRunner(String scriptPath) {
            super();
            this.scriptPath = scriptPath;
        }
        @Override
        public void run() {
            try {
                ClientLog.log("UTV.Executing: " + scriptPath);
                Runtime run = Runtime.getRuntime();
                Process pr = null;
                try {
                    pr = run.exec(new String[] {scriptPath, "--id", jTxtId.getText()});
                    // Waits for the client to exit before reading any output, and logs only the
                    // first line of its standard output.
                    final int exitVal = pr.waitFor();
                    ClientLog.log("UTV.ExitValue=" + exitVal);
                    final InputStreamReader r = new InputStreamReader(pr.getInputStream());
                    LineNumberReader lnr = new LineNumberReader(r);
                    ClientLog.log("UTV.response: " + lnr.readLine());
                    lnr.close();
                    // On a non-zero exit this returns early, and the finally block below still
                    // runs.
                    if (exitVal != 0) {
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if (pr != null) {
                        pr.destroy();
                    }
                    // Only Close is re-enabled; Launch, set-path and determine-ID stay disabled
                    // after a launch.
                    jBtnClose.setEnabled(true);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
