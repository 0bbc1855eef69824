/*
 * Lets the user pick Test Server log files over SSH, have the server pack them into a tarball, and
 * download that tarball to a local file. The constructor reuses the inherited directory browser,
 * hides the upload and delete links, and adds a process selector when the server runs more than
 * one process. Each tarball request starts a worker on a new thread: it asks commClient to build
 * the tarball, then posts a step to the event thread that lists the result and opens a save
 * dialog. A second worker then downloads the chosen tarball over SSH and deletes it on the server
 * once the local file exists.
 */
package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.FileInfo;
import com.minobex.sp.common.SshClient;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup.LogDirectory;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup.LogFileSpec;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * TsDirBrowser specialized to do TS Log retrieval.<br>
 * See parent class for more info.  All links should be disabled except the tarball and log refresh links.
 */
public final class TsLogRetrieveDialog extends TsDirBrowser
{
    // The default TS logs directory
    private static TsConfigLookup.LogDirectory defaultLogDir = new TsConfigLookup.LogDirectory("/usr/log");
    /**
     * Directory the all-logs tarball is created in; the download path in DownloadTarball falls
     * back to it for any name not starting with "ts_logs".
     */
    public final static TsConfigLookup.LogDirectory cfgUserLogDir = new TsConfigLookup.LogDirectory("/home/cfguser/logs/");
    /**
     * Directory the selected-logs tarball is created in; DownloadTarball picks it for names
     * starting with "ts_logs".
     */
    public final static TsConfigLookup.LogDirectory spcoastLogDir = new TsConfigLookup.LogDirectory("/home/spcoast");

    /**
     * Entries ts1LogDir to ts7LogDir fill tsLogDirs slots 1 to 7, so the process selector index
     * maps straight to a directory.
     */
    private static TsConfigLookup.LogDirectory ts1LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS1"); // Process 1
    private static TsConfigLookup.LogDirectory ts2LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS2"); // Process 2
    private static TsConfigLookup.LogDirectory ts3LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS3"); // Process 3
    private static TsConfigLookup.LogDirectory ts4LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS4"); // Process 4
    private static TsConfigLookup.LogDirectory ts5LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS5"); // Process 5
    private static TsConfigLookup.LogDirectory ts6LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS6"); // Process 6
    private static TsConfigLookup.LogDirectory ts7LogDir = new TsConfigLookup.LogDirectory("/usr/log/TS7"); // Process 7

    /**
     * Names for the process selector; position i of each list matches tsLogDirs[i], so "TS[3]"
     * picks "/usr/log/TS3".
     */
    private static String[] oneProcessNames=new String[] {"TS[0]"};
    private static String[] fourProcessNames=new String[] {"TS[0]", "TS[1]", "TS[2]", "TS[3]"};
    private static String[] eightProcessNames=new String[] {"TS[0]", "TS[1]", "TS[2]", "TS[3]", "TS[4]", "TS[5]", "TS[6]", "TS[7]"};
    /**
     * Indexed by the process selector in onChangeDir; slot 0 is the shared "/usr/log" used for a
     * single process.
     */
    private static TsConfigLookup.LogDirectory[] tsLogDirs = new LogDirectory[] {defaultLogDir, ts1LogDir, ts2LogDir, ts3LogDir, ts4LogDir, ts5LogDir, ts6LogDir, ts7LogDir};

    // Default log file filter
    private static final String[] logFilePatterns =		{"ts*", "*log*", "*.tar.gz", "*core*", "*.pcap"};
    /**
     * Shown alongside logFilePatterns by the inherited browser; the two arrays have different
     * lengths.
     */
    private static final String[] logFileDescriptions =	{"Test Server Debug/Traffic Logs (ts*,*.log*,.log*)", "Test Server Gzipped Logs (*.tar.gz)", "Test Server Cores (*core*", "Network Captures (*.pcap"};
    /**
     * Used for both filter arguments of the parent constructor, so listing and selection share
     * these patterns and the default directory.
     */
    private static TsConfigLookup.LogFileSpec debugLogsFilter = new TsConfigLookup.LogFileSpec(logFilePatterns, logFileDescriptions, defaultLogDir);

    // TS generated Tarball
    private static final String[] allLogsTarballNames = {"all_ts_logs.tar.gz"};
    private static final String[] allLogsTarballDescriptions = {"Test Server Debug Logs Tarball (" + allLogsTarballNames[0] + ")"};
    /**
     * Describes the one file expected after a full generation; GenerateAllTarball lists
     * cfgUserLogDir with it and requires exactly one match.
     */
    public static final LogFileSpec allLogsTarball = new LogFileSpec(allLogsTarballNames, allLogsTarballDescriptions, cfgUserLogDir);

    // TS selected log Tarball
    private static final String[] selectedLogsTarballNames = {"ts_logs.tar.gz"};
    private static final String[] selectedLogsTarballDescriptions = {"Test Server Selected Debug Logs Tarball (" + selectedLogsTarballNames[0] + ")"};
    /**
     * Describes the one file expected after a selected-files generation; GenerateSelectedTarball
     * lists spcoastLogDir with it and requires exactly one match.
     */
    public static final LogFileSpec selectedLogsTarball = new LogFileSpec(selectedLogsTarballNames, selectedLogsTarballDescriptions, spcoastLogDir);


    /**
     * Created lazily on first save and then reused, so later saves open in the directory last
     * used.
     */
    private JFileChooser fileChooser;    // Tarball save file selection (download) support

    /**
     * Runs the parent setup first, then changes the view that the parent built; the view fields
     * must already exist when the overrides below run.
     */
    public TsLogRetrieveDialog(JFrame frame, SSEJInternalFrame parentIFrame, TsInfo ts, String tasName)
    {
        super(frame, parentIFrame, ts, tasName, defaultLogDir, debugLogsFilter, debugLogsFilter, true);
        // Override parent class settings/behavior

        // As TsDirBrowser is set up by its parent class, now we override by initializing its member objects as needed
         
        // Disable certain parent GUI objects that are not usable by Ts Log retrieval
        view.deleteLink.setVisible(false);   // No delete
        // Hidden here and again in onBrowse/onDelete, so log retrieval never uploads or deletes
        // through the browser.
        view.uploadLink.setVisible(false);   // No browse upload
        view.retrieveAllLink.setVisible(true);    // Retrieve all TS Logs
        view.refreshLink.setVisible(true);    // Refresh TS Logs
        // Only the tarball and refresh links stay usable.
        view.setTitle("Retrieve Test Server Log Files");

        // TS Logs Option2: Provide an appropriate drop down selector (if more than 1 process)
        if (ts.getRequestedLicense()==0||ts.getForceNumProcesses()==1||ts.getMtCores()>0)
        {
            // One process is assumed when no license is requested, the process count is forced to
            // one, or MT cores are set; in that case no selector names are set.
            view.titleLabel.setText("Available Log Files on TS " + tsInfo.getName()); // just 1 process
        }
        else
        {
            // The trailing "Process:" labels the selector filled below.
            view.titleLabel.setText("Available Log Files on TS " + tsInfo.getName() + "    Process:");
            int indPlusOne = 0;
            short numProc=0;
            // Reads the process count after the last "/" of the status, dropping any "r"; for
            // example "x/8r" gives "8", so numProc is 8.
            if ((indPlusOne = ts.getStatus().lastIndexOf("/")) > 0)
                {
                // A status whose text after the slash is not a number throws NumberFormatException
                // out of the constructor.
                numProc = Short.parseShort(ts.getStatus().substring(indPlusOne + 1).replace("r", ""));
                }
            else if (ts.getMtCores()>0)  {numProc = 1;}

            // More than 4 processes gives eight names, exactly 4 gives four, and anything else,
            // including 0 when no slash is found, gives one name.
            if (numProc   > 4) {view.setProcessNames(eightProcessNames);}
            else if (numProc   > 3) {view.setProcessNames(fourProcessNames);}
            else {view.setProcessNames(oneProcessNames);}
        }
    }


    /**
     * Explanatory header in HTML so the login dialog shows line breaks.
     */
    @Override
    protected final String getTitle()
    {
        return "<html>In order to retrieve the Test Server log files, the Client should have network<br>" +
            "connectivity to the Test Server for accessing SSH services. Alternatively, the<br>" +
            "Client can SSH to the TAS first, then SSH to the Test Server<br><br></html>";
    }

    /**
     * Caption of the login dialog that comes before listing.
     */
    @Override
    protected final String getDialogTitle() { return "Login to List and Retrieve Log Files"; }

    /**
     * Switches the listed directory to the one for the selected process and refreshes it in the
     * background.
     */
    @Override
    public final void onChangeDir(TsConfigFrame2 src)
    {
        // Log tags reuse the "TsDirBrws" prefix of the parent browser.
        ClientLog.log("TsDirBrws.changeDir");

        // Determine process selection and hence the log directory to use
        int ind = src.processSelector.getSelectedIndex();
        // Compares by reference with the shared static entries, so a refresh runs only when the
        // selection moves to a different directory.
        if (remoteDir!=tsLogDirs[ind])
        {
            // The default is set first, so remoteDir still points to a real directory if the
            // lookup below throws.
            remoteDir = defaultLogDir;
            try
            {
                remoteDir = tsLogDirs[ind];
            }
            catch (RuntimeException e)
            {
                Dialogs.ShowErrorDialog(src, "Invalid TS Process Selection", src.processSelector);
            }
            // The refresh runs off the event thread; the hourglass and non-closable state are set
            // right after it starts.
            new Thread(new RefreshTask(false)).start();
            view.setUpHourGlass();
            view.setClosable(false);
        }
    }

    /**
     * Never reached through the hidden link; if it is called anyway, it only hides the link again.
     */
    @Override
    public final void onBrowse(TsConfigFrame2 src) { // dummy
        src.uploadLink.setVisible(false); }

    /**
     * Same as onBrowse: no delete; it just hides the link again.
     */
    @Override
    public final void onDelete(TsConfigFrame2 src) { // dummy
        src.deleteLink.setVisible(false); }

    /** Retrieve all logs as tarball */
    @Override
    public final void onRetrieveAll() {
        // Clears errorLog before work starts, so the "command not found" check in the worker only
        // sees output from this request.
        ClientLog.log("TsDirBrws.retrieveTarball");
        errorLog.clear();
        new Thread(new GenerateAllTarball()).start();
    }

    /** Retrieve selected logs as tarball */
    @Override
    public final void onRetrieveAsTarball(TsConfigFrame2 src)
    {
        ClientLog.log("TsDirBrws.retrieveTarball");
        errorLog.clear();

        // Pass on selected log files
        new Thread(new GenerateSelectedTarball(src.getSelectedFileNames())).start();
    }

    /** Generates the tarball of all logs on the TS, then offers it for download */
    final class GenerateAllTarball implements Runnable {
        final ProgressDialog progressDialog;
        private String progressTitle = "Generating TS tarball";

        /** Retrieve tarball from TS */
        GenerateAllTarball() { // on event thread
            // Generate tarball
            progressDialog = new ProgressDialog(parentFrame, "Generating TS Tarball Progress", progressTitle, new ProgressOptions(false));
            // update(-1, ...) shows an indeterminate progress bar because the generation time is
            // unknown.
            progressDialog.init("Generation Progress", progressTitle);
            progressDialog.setLocationRelativeTo(view);
            progressDialog.update(-1, "This may take a while, please hang on");
            view.setUpHourGlass();
            view.setClosable(false);
        }

        @Override
        public final void run() {  // on background thread
            try {
                errorLog.clear();

                // Blocking remote call; any error text it records lands in errorLog, which the
                // posted step reads.
                final boolean success = commClient.generateAllLogsTarball();

                // Results are shown on the event thread; listing and saving the tarball also run
                // there inside this posted step.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run()  { // on event thread
                        view.cleanUpHourGlass();

                        if (!success) {
                            // Output containing "command not found" means the server lacks the
                            // tarball command, so a separate message is shown.
                            if (errorLog.getText().contains("command not found")) {
                                Dialogs.ShowErrorDialog(view, "TS does not support this feature");
                                ClientLog.log("TsDirBrws.error1");
                            } else {
                                Dialogs.ShowErrorDialog(view, "Failed to generate TS Logs tarball");
                                ClientLog.log("TsDirBrws.error2");
                            }
                        } else {
                            progressDialog.close();
                            // Lists the tarball directory with the tarball spec; any count other
                            // than one is treated as failure.
                            List<FileInfo> files = commClient.listFiles(allLogsTarball.getDirectory().toString(), allLogsTarball);
                            if (files.size() != 1) {
                                Dialogs.ShowErrorDialog(view, "Failed to generate TS Logs tarball, not found on TS");
                                ClientLog.log("TsDirBrws.error3");
                            } else {
                                ClientLog.log("TsDirBrws.retrieve " + files.get(0).toString());
                                // Opens the save dialog; the download itself runs on its own
                                // thread from there.
                                saveTarball(files.get(0));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // An exception skips the posted step, so only this error is shown.
                showError("Exception during refresh: " + e);
            } finally {
                // Runs on the background thread right after the step is posted, so the dialog
                // closes and the frame is restored whether generation succeeded, failed or threw.
                progressDialog.close();
                restoreFrame();
            }
        }
    }

    /**
     * Same flow as GenerateAllTarball, but the tarball is built only from the chosen files and
     * lands in spcoastLogDir.
     */
    final class GenerateSelectedTarball implements Runnable {
        final ProgressDialog progressDialog;
        private String progressTitle = "Creating TS tarball";
        private String[] logPaths;

        /** Retrieve tarball from TS */
        GenerateSelectedTarball(String[] logPaths) { // on event thread
            //Create the log paths to the files
            this.logPaths = logPaths;
            // Per-process directories such as "/usr/log/TS3" do not end in "log"; the default
            // "/usr/log" does, so its names are left as they are.
            if(!remoteDir.toString().endsWith("log")){
                //Remove "/usr/log/" from the remoteDir string to give just the root folder of the directory
                String dirname = remoteDir.toString().substring("/usr/log/".length());
                //mutate the logPaths and add the directory path in front of each log file string,
                //so that the paths will point correctly to the logs in the given TS child folder
                for(int i=0; i<logPaths.length; i++){
                    // Writes into the caller's array: with remoteDir "/usr/log/TS3", "a.log"
                    // becomes "TS3/a.log", a path relative to "/usr/log".
                    logPaths[i] = dirname + "/" + logPaths[i];
                }
            }

            // Generate tarball
            progressDialog = new ProgressDialog(parentFrame, "Generating TS Tarball Progress", progressTitle, new ProgressOptions(false));
            // Indeterminate progress, as in GenerateAllTarball.
            progressDialog.init("Generation Progress", progressTitle);
            progressDialog.setLocationRelativeTo(view);
            progressDialog.update(-1, "This may take a while, please hang on");
            view.setUpHourGlass();
            view.setClosable(false);
        }

        @Override
        public final void run() {  // on background thread
            try {
                errorLog.clear();

                // Sends the prefixed names; the tarball is expected under spcoastLogDir as
                // selectedLogsTarball.
                final boolean success = commClient.generateLogsTarball(logPaths);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run()  { // on event thread
                        view.cleanUpHourGlass();

                        if (!success) {
                            // Same "command not found" check as the full-tarball path.
                            if (errorLog.getText().contains("command not found")) {
                                Dialogs.ShowErrorDialog(view, "TS does not support this feature");
                                ClientLog.log("TsDirBrws.error1");
                            } else {
                                Dialogs.ShowErrorDialog(view, "Failed to generate TS Logs tarball");
                                ClientLog.log("TsDirBrws.error2");
                            }
                        } else {
                            progressDialog.close();
                            // Exactly one match is needed before the save dialog is offered.
                            List<FileInfo> files = commClient.listFiles(selectedLogsTarball.getDirectory().toString(), selectedLogsTarball);
                            if (files.size() != 1) {
                                Dialogs.ShowErrorDialog(view, "Failed to generate TS Logs tarball, not found on TS");
                                ClientLog.log("TsDirBrws.error3");
                            } else {
                                ClientLog.log("TsDirBrws.retrieve " + files.get(0).toString());
                                saveTarball(files.get(0));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // As in GenerateAllTarball, no posted step runs after an exception.
                showError("Exception during refresh: " + e);
            } finally {
                // Always closes the progress dialog and restores the frame from the background
                // thread.
                progressDialog.close();
                restoreFrame();
            }
        }
    }

    /**
     * The file name may actually contain only a directory name, in which case,
     * we will have to prompt for a regular filename.  As a bonus, show the user
     * the default filename but let the user change if desired.
     * @param fileInfo the tarball on the TS to download.
     */
    protected final void saveTarball(final FileInfo fileInfo) // on event thread
    {
        // Built once: files only, no accept-all filter, and the approve button renamed to
        // "Download".
        if (fileChooser == null) {
            fileChooser = SSEJFileChooser.NewInstance(view);
            fileChooser.setDialogTitle("Save tarball to local machine");
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setApproveButtonText("Download");
            fileChooser.setApproveButtonToolTipText("Download Tarball to the selected directory/name");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }

        // If the browser was closed while the tarball was being built, nothing is downloaded.
        if (!view.isVisible())
        {
            return;
        }

        // Show download dialog, and download if user presses "Download" button

        fileChooser.setSelectedFile(new File(this.fileChooser.getCurrentDirectory(), "TS" + tsInfo.getName() + "-" + fileInfo.getName()));

        // Proposes "TS" + server name + "-" + tarball name in the last directory used; server
        // "alpha" and "all_ts_logs.tar.gz" give "TSalpha-all_ts_logs.tar.gz".
        if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(view))
        {
            // Get reference to selected file and validate it

            final File selFile = fileChooser.getSelectedFile();

            if (selFile != null)
            {
                // A true result means the user allows the path, either because it is new or
                // because overwriting was confirmed; a false result re-prompts below.
                if (Dialogs.ShowFileExistsWarning(view, selFile))
                {
                    // A directory is rejected and the dialog opens again by recursion until the
                    // user picks a file or cancels.
                    if (selFile.isDirectory())
                    {
                        JOptionPane.showMessageDialog(view, "Invalid selection, must be a file");
                        saveTarball(fileInfo);
                    }
                    else
                    {
                        // The transfer runs on its own thread so the event thread stays free for
                        // progress and cancel.
                        new Thread(new DownloadTarball(fileInfo, selFile)).start();
                    }
                }
                else
                {
                    // save tarball dialog cancel on file override dialog, so re-run
                    saveTarball(fileInfo);
                }
            }
        }
        else
        {
            // Cancelling only logs; the tarball stays on the server.
            ClientLog.log("TarBallRetrieve.downloadCancelled");
            // User hit cancel
        }
    }

    /**
     * Downloads one server tarball to a local file over SSH with progress and cancel, then removes
     * the remote copy.
     */
    final class DownloadTarball implements Runnable {
        private File localFile;
        final ProgressDialog progressDialog;
        /**
         * Starts from the listed size; setFileSize can only raise it.
         */
        long totalSize;
        /**
         * Written by the progress callback and read for the first update, so it holds the latest
         * percentage.
         */
        float percentDone = 0;
        private String statusText = "Downloading file(s)";
        private FileInfo fileInfo;

        DownloadTarball(FileInfo fileInfo, File localFile) {
            this.fileInfo = fileInfo;
            totalSize = fileInfo.getSize();
            this.localFile = localFile;

            // Download file from TS

            progressDialog = new ProgressDialog(parentFrame, "Download TS Tarball Progress", statusText, new ProgressOptions());
            // Built on the thread that creates this object, before the worker thread starts.
            progressDialog.init("Download TS Tarball Progress", statusText);
            progressDialog.setLocationRelativeTo(view);
            view.setUpHourGlass();
            view.setClosable(false);
        }

        /**
         * Uses invokeAndWait, so the worker blocks until the user closes the message.
         */
        private void showMessage(final String msg)
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        ClientLog.log("TarBallRetrieve.displayMessage: " + msg);
                        JOptionPane.showMessageDialog(view, msg);
                    }
                });
            }
            catch (InterruptedException e)
            {
                // An interrupt just skips the message; the worker goes on to its cleanup.
                ClientLog.log("TarBallRetrieve.displayMessage interrupted");
            }
            catch (InvocationTargetException e)
            {
                ClientLog.log("TarBallRetrieve.displayMessage exception");
                e.getTargetException().printStackTrace();
            }
        }

        /**
         * Steps are: connect, log in, optionally tunnel, check for cancel, download, then delete
         * remotely; any early return still goes through the finally cleanup.
         */
        @Override
        public final void run() // on background thread
        {
            ClientLog.log("TarBallRetrieve.running");
            SshClient client=null;
            try
            {
                progressDialog.update(1, "Opening ssh/scp connection...");

                // No login session means no host or credentials, so the download stops here.
                if (loginSession == null)  {showMessage("Not connected"); return;}

                // With no cfguser password the session's host, SFTP port and SSH password are
                // used; otherwise it connects as "cfguser" with the server's password.
                if (cfgUserPassword==null)
                {
                    client = createSshClient(loginSession.getSshHost(), loginSession.getSftpPort(), loginSession.getSshPassword());
                }
                else
                {
                    client = new SshClient(host, sshPort, "cfguser",getPassword(tsInfo));
                }
                progressDialog.update(1, "Logging in...");
                String msg=null;   // Login in
                // login returns null on success and an error message otherwise.
                if ((msg = client.login()) != null)
                {
                    JOptionPane.showMessageDialog(view, "Failed to login: " + msg);
                    return;
                }

                // When tunnelling is chosen, a second login from the first host reaches the
                // server.
                if (loginSession.tunnelCheckBox.isSelected())
                {
                    // Tunnel through to TS
                    if((msg = client.innerLogin(loginSession.getInnerHost(), loginSession.getInnerPort()))!=null)
                    {
                        JOptionPane.showMessageDialog(view, "Failed to inner login: " + msg);
                        return;
                    }
                }

                // Checked once before the transfer starts; during it, cancel is checked in count.
                if (progressDialog.isCanceled())
                {
                    showMessage("Transfers Cancelled");
                    return;
                }

                statusText = "Transferring " + fileInfo;
                progressDialog.update((int)percentDone, statusText);

                LogDirectory ld=cfgUserLogDir;
                // Escapes each double quote in the name as \" before building a remote path.
                String sCfgLogFn=cfgUserLogDir.toString()+"/"+fileInfo.getName().replaceAll("\"", "\\\\\"");
                // Names starting with "ts_logs" come from the selected-logs tarball, so they are
                // read from spcoastLogDir.
                if(fileInfo.getName().startsWith("ts_logs")) ld =spcoastLogDir;

                // Final copy so the delete step after the download uses the same directory.
                final LogDirectory log_dir=ld;
                // For "ts_logs.tar.gz" this gives "/home/spcoast/ts_logs.tar.gz".
                String sRemoteFn=ld.toString()+"/"+fileInfo.getName().replaceAll("\"", "\\\\\"");  

                boolean success = client.download(sRemoteFn, localFile.getAbsolutePath(), new SshClient.ProgressListener()
                {
                    private long lastUpdateTime = 0, bytesDone = 0;
                    
                    // Returns false to stop the transfer; b is the running byte total.
                    public final boolean count(long b) // called by SshClient, on background thread(s)
                    {
                        // A non-positive count carries no progress; the transfer continues unless
                        // the user cancelled.
                        if (b <= 0)
                        {
                            ClientLog.log("TarBallRetrieve.download unknown indication: " + b);
                            return progressDialog.isCanceled() ? false : true;
                        }

                        bytesDone = b;

                        // Limits dialog updates to about one per second.
                        if (System.currentTimeMillis() - lastUpdateTime > 1000)
                        {
                            if (totalSize > 0)
                            {
                                // Whole-number percentage; 512000 of 2048000 bytes gives 25.
                                percentDone = bytesDone * 100 / totalSize;
                                progressDialog.update((int) percentDone, (bytesDone / 1024) + "KB of " + totalSize / 1024);
                            }
                            else
                            {
                                // With an unknown size the bar becomes indeterminate and only
                                // kilobytes are shown.
                                percentDone = -1;
                                progressDialog.update((int) percentDone, (bytesDone / 1024) + "KB");
                            }
                            lastUpdateTime = System.currentTimeMillis();
                        }
                        // Cancel is checked on every call, not only when the display updates.
                        if (progressDialog.isCanceled()) { ClientLog.log("TsDirRetrieve.download Canceled"); return false; }
                        
                        return true;
                    }

                    public final void setFileSize(long b) // called by SshClient, on background thread(s)
                    {
                        // Keeps the larger of the listed and reported sizes so the percentage
                        // stays at or below 100 when the server reports more.
                        if (b > totalSize) totalSize = b;
                        ClientLog.log("TarBallRetrieve.Setup downloading filesize:" + (totalSize / 1024) + "KB");
                    }

                    public final void init(int mode, String from, String to, long size) // called by SshClient, on background thread(s)
                    {
                        // Stores the starting size in bytesDone only for the log line; count
                        // replaces it with the first real total.
                        bytesDone = size;
                        ClientLog.log("TarBallRetrieve.Start downloading file from:" + from + " to:" + to + " Total file size:" + (bytesDone / 1024) + "KB");
                    }

                    public final void end()  // called by SshClient, on background thread(s)
                    {
                        ClientLog.log("TsDirRetrieve.download finished");
                    }
                });
                // On failure the remote tarball is kept and the SSH log is written to the client
                // log.
                if (success == false)
                {
                    showMessage("Download failed");
                    ClientLog.log("TarBallRetrieve.download FAILED " + client.getLastError());
                    ClientLog.log(client.getLog());
                }
                else if (localFile.isFile())
                {
                    // Forces 100% using the real local length before the remote delete.
                    progressDialog.update(100, (localFile.length() / 1024) + "KB of " + totalSize / 1024);
                    ClientLog.log("TarBallRetrieve.download OK " + localFile.getAbsolutePath());
                    
                    // If download successful then delete file on TS
                    if (commClient.deleteFile(log_dir, fileInfo.getName()))
                        ClientLog.log("TarBallRetrieve.deleted OK " + sRemoteFn);
                    else{
                        // Delete failures are only logged; the download still counts as done.
                        ClientLog.log("TarBallRetrieve.delete failed " + sRemoteFn + ": " + client.getLastError());
                        ClientLog.log(client.getLog());
                    }
                }
                else
                {
                    // The download reported success, but no regular file exists at the local path.
                    ClientLog.log("TarBallRetrieve.download Unknown Issue" + client.getLog());
                }
            }
            catch (Exception ex)
            {
                showMessage("Exception during download: " + ex);
                ClientLog.log("TarBallRetrieve.download Execption" + ex);
                // Reached only after client is set, since every step before that cannot throw
                // here.
                ClientLog.log("SSH Log:\n" + client.getLog());
            }
            finally
            {
                // Always closes the dialog, restores the frame and closes the SSH client, ignoring
                // errors from the close.
                progressDialog.close();
                restoreFrame();
                try { if(null!=client) client.close(); } catch (Exception ignore) { }
            }
        }
    }

}
