/*
 * Drives a window that browses one remote directory on a TS host and lets the user download,
 * upload and delete files there. Subclasses supply the login titles. The constructor either opens
 * a LoginDialog or asks for a cfguser password, and a background login task then starts
 * RefreshTask, which lists the directory through TsConfigLookup and fills the TsConfigFrame2 view.
 * View callbacks start Download, Upload or Delete tasks on new threads; the transfer tasks open
 * their own SshClient, as spcoast to the login dialog's sftp host or as cfguser with the password
 * kept from a cfguser login. Worker threads reach Swing only through invokeLater or invokeAndWait,
 * and ConnectionLog collects TsConfigLookup errors for the failure dialogs.
 */
package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.FileInfo;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.common.SshClient;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.CredentialsProvider;
import com.minobex.sp.product.coast.comm.ssh.TsConfigLookup;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.BorderLayout;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * A base class for displaying and managing a list of files and providing
 * controls for them
 */
public abstract class TsDirBrowser implements TsConfigFrame2.Listener {
	/**
	 * Button labels for the overwrite question; their positions match the codes DownloadTask.run
	 * tests in overwriteChoice (0 = Yes to All, 1 = Yes, 2 = No, 3 = No to All/Cancel), so
	 * reordering them changes what each answer does.
	 */
	protected static final String[] options = new String[] {"Yes to All", "Yes", "No", "No to All/Cancel"};
	
	protected final TsInfo tsInfo;
	protected final SSEJInternalFrame internalFrame;
	protected final JFrame parentFrame;
	protected final TsConfigFrame2 view;	
	protected final String host;
	protected final int sshPort;	
	protected final TsConfigLookup commClient;
    /**
     * Shared by TsConfigLookup, as its error listener, and by the tasks; listing and deleting
     * clear it first, and the login failure dialogs drain it.
     */
    protected final ConnectionLog errorLog;
	/**
	 * Set by login() when LoginDialog returns a session and cleared when the user cancels; it
	 * stays null on the cfguser path, where transfers use cfgUserPassword instead.
	 */
	protected LoginDialog loginSession; /* login details used for the spcoast sftp/scp sessions */
    /**
     * Non-null after logging in as cfguser with a password.  This
     * password is then used for subsequent scp requests.
     */
    protected String cfgUserPassword;
    
	/**
	 * Built on the first onBrowse and reused afterwards, so the chosen filter and folder carry
	 * over between uploads.
	 */
	private JFileChooser uploadChooser = null;
	private JFileChooser downloadChooser = null; 
	
	protected boolean uploaded = false; // set once an upload session has logged in
	
	/**
	 * Its string form is the path given to listFiles and the prefix of every transfer path
	 * ("dir/name"); deleteFile receives the object itself.
	 */
	protected TsConfigLookup.RemoteDir remoteDir;
	/**
	 * Passed to listFiles on every refresh.
	 */
	protected final TsConfigLookup.FileTypes listMode;
	/**
	 * count() sets how many upload filters the chooser offers; each filter is built with its
	 * index.
	 */
	protected final TsConfigLookup.FileTypes fileFilters;

    /**
     * Both titles are read once from the abstract getters in the constructor and reused by every
     * login prompt.
     */
    private String title;
    private String dialogTitle;

    /**
     * Constructor
     * @param parent Parent frame
     * @param internal Internal frame (for displaying dialogs over)
     * @param info TS info
     * @param hostName TS host name
     * @param remote Remote directory to list
     * @param listMode Mode of list (for mapping into file list filter).
     * @param filters File types offered when uploading.
     */
    public TsDirBrowser(JFrame parent, SSEJInternalFrame internal, TsInfo info, String hostName, TsConfigLookup.RemoteDir remote, TsConfigLookup.FileTypes listMode, TsConfigLookup.FileTypes filters)  {
    	// autoLogin is false here, so the cfguser password prompt is shown instead of the
    	// LoginDialog.
    	this(parent, internal, info, hostName, remote, listMode, filters, false);
    }

    /**
     * Constructor
     * @param parent Parent frame
     * @param internal Internal frame (for displaying dialogs over)
     * @param info TS info
     * @param hostName TS host name
     * @param remote Remote directory to list
     * @param listMode Mode of list (for mapping into file list filter).
     * @param filters File types offered when uploading.
     * @param autoLogin Log in as spcoast without prompting for a cfguser password
     */
    public TsDirBrowser(JFrame parent, SSEJInternalFrame internal, TsInfo info, String hostName, TsConfigLookup.RemoteDir remote, TsConfigLookup.FileTypes listMode, TsConfigLookup.FileTypes filters, boolean autoLogin) {
        this.parentFrame = parent;
        this.tsInfo = info;
        this.host = hostName;
        // Port for cfguser logins and cfguser scp sessions; LoginTask reads the port from tsInfo
        // again itself.
        this.sshPort = tsInfo.getSshPort();
        this.internalFrame = internal;
        this.errorLog = new ConnectionLog();
        this.remoteDir = remote;
        this.listMode = listMode;
        this.fileFilters = filters;
        
        // Fetched before any dialog because both login paths below show these titles.
        this.title = getTitle();
        this.dialogTitle = getDialogTitle();        

        // The view exists before any login, but it is only filled and shown by RefreshTask once a
        // login succeeds.
        this.view = new TsConfigFrame2(this.internalFrame, this, host);        
        // CommLogger forwards protocol messages to ClientLog; errorLog receives errors and
        // disconnect notices.
        this.commClient = new TsConfigLookup(info, new CommLogger(), errorLog);

        // autoLogin opens the LoginDialog without its username/password panel; otherwise an
        // OK/Cancel pane with the title above a PasswordPanel goes through showLoginDialog.
        if (autoLogin){
            ClientLog.log("TsDirBrws.spcoastLogin" + tsInfo.getName() + "@" + hostName);
            this.login(false);
        } else {
	        // The same pane and PasswordPanel are handed on to RetryLoginTask, so a retry shows
	        // the same panel again.
	        JOptionPane pane = new JOptionPane();
	        JPanel panel = new JPanel();
	        panel.setLayout(new BorderLayout());
	        JPanel innerPanel = new JPanel();
	        panel.add(innerPanel, BorderLayout.CENTER);
	        panel.add(new JLabel(this.title), BorderLayout.NORTH);

	        PasswordPanel passwordPanel = new PasswordPanel(info.getName());
	        innerPanel.add(passwordPanel);
	        pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	        pane.setMessage(panel);
            ClientLog.log("TsDirBrws.cfguserLogin" + tsInfo.getName() + "@" + hostName);
	        this.showLoginDialog(pane, passwordPanel);
        }
    }

    /**
     * Called when both session and sftp login processes succeed
     */
    private void onLoginSuccess() {
        // Reached on the EDT from the login tasks. The hourglass and the non-closable state stay
        // until RefreshTask calls restoreFrame, and passing true makes this first listing register
        // the view with MainMenu.
        internalFrame.setUpHourGlass();
        internalFrame.setClosable(false);
        new Thread(new RefreshTask(true)).start();
    }

    /**
     * @return The title for the dialog to display in the login dialog
     */
    protected abstract String getTitle();

    /**
     * @return The dialog title for the login dialog
     */
    protected abstract String getDialogTitle();

    /**
     * Creates an SshClient using the configured credentials if there are any,
     * otherwise as spcoast with the given password.
     * @param hostName Host to connect to
     * @param port Port to use for the connection
     * @param password SP Private Key Password.
     * @return New SshClient
     */
	public static SshClient createSshClient(String hostName, int port, String password) {
        HttpResult signon;
        // CredentialsProvider gives a pair of user name (first) and optional key File (second).
        // With no pair the client logs in as spcoast with the password; with a name only, as that
        // user with the password; with both, as that user with the key file.
        if (null == (signon = new CredentialsProvider().getCredentials())) {
            return new SshClient(hostName, port, "spcoast", password);
        } else if (signon.getSecond() == null) {
            // User name only provided, same SP Private Key
            return new SshClient(hostName, port, (String)signon.getFirst(), password);
        } else {
            // User name and private key
            return new SshClient(hostName, port, (String)signon.getFirst(), (File)signon.getSecond());
        }
    }

	/*!
	 * @return The password to be used for key/cert scp login.
	 */
	protected static final String getPassword(TsInfo info) {
		String setting;
		// Order of preference: the "spcoast_password" system setting from ConfigInfoCache, then
		// the TsInfo spc value if it is non-empty, then a fixed default string.
		if (null != (setting = ConfigInfoCache.getInstance().getSetting("spcoast_password")) ) {
			return setting; // system setting exists
		} else {
			
			if (info.getSpc() != null && info.getSpc().length() > 0) {
				return info.getSpc();
			} else {
				return ".spcoast";
			}
		}		
	}

	/**
	 * displayUsernamePasswordPanel goes straight to LoginDialog.showDialog: false on auto login,
	 * true when the user retries after a failure.
	 */
	private void login(boolean displayUsernamePasswordPanel) {
		LoginDialog loginSession;
		// A null result means the user cancelled, so the session is cleared and the frame becomes
		// closable with a normal cursor again.
		if (null != (loginSession = LoginDialog.showDialog(this.internalFrame, tsInfo, this.title, displayUsernamePasswordPanel))) {
			this.loginSession = loginSession;
			this.internalFrame.setUpHourGlass();
	        this.internalFrame.setClosable(false);
            ClientLog.log("TsDirBrws.login" + tsInfo.getName() + "@" + host);
	        // commClient.login blocks on the network, so it runs on its own thread rather than the
	        // EDT.
	        Thread loginThread = new Thread(this.new LoginTask(loginSession));
	        loginThread.start();
		} else {
			this.loginSession = null;
			this.internalFrame.cleanUpHourGlass();
	        this.internalFrame.setClosable(true);
		}		
	}	
	
    private void showLoginDialog(JOptionPane pane, PasswordPanel passwordPanel) {
        // The loop repeats only while OK is pressed with a password that isValidPassword rejects;
        // after five such entries the method returns without starting a login.
        for (int i = 0; i < 5; i++) {
            JDialog dialog = pane.createDialog(this.internalFrame, dialogTitle);
            dialog.addComponentListener(passwordPanel.getComponentListener());
            dialog.setVisible(true);
            // After the dialog closes, the pane's value is the pressed option (OK_OPTION is 0) or
            // null when the window was closed, hence the parse of its string form below.
            Object selectedValue = pane.getValue();
            dialog.dispose();

            // Cancel or closing the dialog restores the frame and ends the attempt without any
            // login.
            if(selectedValue == null || Integer.parseInt(selectedValue.toString()) != JOptionPane.OK_OPTION) {
                this.internalFrame.cleanUpHourGlass();
                this.internalFrame.setClosable(true);
            	return;
            } else if (passwordPanel.isValidPassword()){
            	// User clicked OK and password entered is valid
		        this.internalFrame.setUpHourGlass();
		        this.internalFrame.setClosable(false);		
		        // RetryLoginTask performs the blocking cfguser login away from the EDT.
		        Thread stopAlarms = new Thread(this.new RetryLoginTask(pane, passwordPanel));
		        stopAlarms.start();		
		        return; // The only successful return
            }
        }
    }
    
	/*!
	 * Refreshes the view window
	 */
	final class RefreshTask implements Runnable {

		/**
		 * True only when onLoginSuccess starts the task, so the view is added to MainMenu once;
		 * refreshes after delete and upload pass false.
		 */
		final boolean addToMenu;

		RefreshTask(boolean addToMenu){
			this.addToMenu = addToMenu;
		}

		public final void run() {
			try{
				// Cleared first so errors from this listing are not mixed with earlier ones.
				errorLog.clearMessages();
				// The blocking listing runs on this worker thread; the final list is then handed
				// to the EDT.
				final List<FileInfo> files = commClient.listFiles(remoteDir.toString(), listMode);
		        // Must run as a UI task
		        SwingUtilities.invokeLater(new Runnable() {
		            public final void run() {
		            	view.setFiles(files);
		            	// Registration goes through the MainMenu singleton and only when the
		            	// parent frame is a MainMenu.
		            	if (addToMenu && parentFrame instanceof MainMenu) {
                            MainMenu.getInstance().addInternalFrame(view, internalFrame);
                        }
		            	view.setVisible(true);
		            	view.toFront();
		            }
		        });
			} catch (Exception ex) {
				// On failure the view keeps its old file list; showError waits until the dialog
				// code on the EDT has run.
				showError("Exception during refresh: " + ex);
			} finally {
				// Runs after success or failure; from this worker it is queued behind the update
				// above, so the hourglass clears after the files are set.
				restoreFrame();
			}
		}
	}
	
	/*!
	 * Deletes 1 or more files
	 */
	final class DeleteTask implements Runnable {

		/**
		 * Names as given by the view's getSelectedFileNames.
		 */
		private String[] files;
		private ProgressDialog progressDialog;
		/**
		 * Outer instance, used by the lambda in run() and to create the follow-up RefreshTask.
		 */
		private TsDirBrowser owner;
		
		/**
		 * Built on the EDT from onDelete, so creating the progress dialog and setting the
		 * hourglass here happen on the UI thread.
		 */
		DeleteTask(String[] files) {
			this.owner = TsDirBrowser.this;
			this.files = files;
	    
			progressDialog = new ProgressDialog(parentFrame, "Delete Progress", "Deleting file(s)", new ProgressOptions());
			progressDialog.init("Delete Progress", "Deleting File(s)");
			progressDialog.setLocationRelativeTo(view);
	        
			view.setUpHourGlass();
	        view.setClosable(false);
		}
		
		/*! 
		 * Attempt to delete one or more files
		 */
		public final void run() {
			try {
				List<String> failedToDelete = new ArrayList<String>();
				// Floats so the ratio is fractional: with 3 files the dialog shows 0, 33 and 66
				// before each delete; it never shows 100 inside the loop.
				float filesDeleted = 0;
				float total = files.length;
				for (int i = 0; i < files.length; i++) {
					progressDialog.update((int)(filesDeleted/total * 100), files[i]);
					errorLog.clearMessages();
					// Embedded double quotes are sent with a backslash in front, so a"b becomes
					// a\"b.
					if (!commClient.deleteFile(remoteDir, files[i].replaceAll("\"", "\\\\\""))) {
						// A failed delete does not stop the loop; the remaining files are still
						// tried and the failures are reported together.
						failedToDelete.add("\nFailed to delete: " + files[i]);
					} else {
                        ClientLog.log("TsDirBrws.deleted " + files[i]);
                    }
					// Counts attempts, not successes, so progress advances for failed files too.
					filesDeleted++;
				}
				// The failure list is shown in its list string form; each entry starts with a line
				// break so every name gets its own line.
				SwingUtilities.invokeLater(() -> {
					progressDialog.close();
					if (failedToDelete.size() == 0) {
						Dialogs.ShowInfoDialog(owner.view, "All files deleted", "Confirmation");
					} else {
						showError("Some file(s) failed to delete\n" + failedToDelete);
					}
				});
			} catch (Exception ex) {
				showError("Exception during delete: " + ex);
			} finally {
				// Runs even when an exception ends the loop; the refresh re-lists the directory
				// and, through restoreFrame, gives back the view's cursor and close button.
				progressDialog.close();
				new Thread(owner.new RefreshTask(false)).start();
			}
		}
	}
	
	/*!
	 * Downloads the selected files into a local directory
	 */
	final class DownloadTask implements Runnable {
		private FileInfo[] files;
		private File localDir;
		final ProgressDialog progressDialog;
		private SshClient client = null;
		/**
		 * Index into options. Starting at Yes lets files with no local copy download without a
		 * question; 0 stops all further questions, and the error paths set 4, which ends the
		 * download.
		 */
		int overwriteChoice = 1; // yes
		/**
		 * Sum of the selected files' sizes, taken in the constructor; with doneSize it gives
		 * overall progress between files.
		 */
		private long totalSize = 0;
		private long doneSize;
		/**
		 * Shared with the transfer listener, which overwrites it with the current file's
		 * percentage during each download.
		 */
		float percent = 0;
		private String progressText = "Downloading file(s)";

		DownloadTask(FileInfo[] fileInfos, File downloadDir) {
			this.files = fileInfos;
			for (int i = 0; i < files.length; i++){
				totalSize = totalSize + files[i].getSize(); 
			}
			localDir = downloadDir;
	        progressDialog = new ProgressDialog(parentFrame, "Download Progress", progressText, new ProgressOptions());
	        progressDialog.init("Download Progress", progressText);
	        progressDialog.setLocationRelativeTo(view);
	        
	        view.setUpHourGlass();
	        view.setClosable(false);			
		}
		
		private boolean downloadFile(FileInfo fileInfo) {
			try {
				// Quotes are escaped as in DeleteTask; the escaped name is used for both the local
				// target and the remote path.
				String fileName = fileInfo.getName().replaceAll("\"", "\\\\\"");
				File target = new File(localDir.getAbsolutePath(), fileName);
		    	// Remote path is the directory string, a slash and the escaped name.
		    	String remoteName = remoteDir + "/" + fileName;
	    
				boolean success = client.download(remoteName, target.getAbsolutePath(), new SshClient.TransferListener() {
					private long fileSize = 0;
					private long countSize = 0;
		            private long lastUpdated = 0;
	    
		            // Receives the bytes transferred so far; a value of zero or less returns false
		            // at once. The dialog is updated at most once a second: with a known size of
		            // 1024000 and 512000 received it shows 50 and "500KB of 1000", and with no
		            // size it shows -1 and the KB count. The result turns false once the dialog is
		            // cancelled.
		            public final boolean count(long total) {
		            	if (total <= 0) {
	    					return false;
	    				}
		            	countSize = total;
		            	if ((System.currentTimeMillis() - lastUpdated) > 1000) {
			            	if (fileSize > 0) {
		                		// Long arithmetic, multiplied before dividing so small fractions
		                		// are not lost.
		                		percent = (countSize * 100 / fileSize);
		                		progressDialog.update((int)percent, (countSize/1024) + "KB of " + (fileSize/1024));
		                	} else {
		                		percent = -1;
		                		progressDialog.update((int)percent, (countSize/1024) + "KB");
		                	}
		            		lastUpdated = System.currentTimeMillis();
		            	}
		                if (progressDialog.isCanceled()) {
		                	ClientLog.log("TsDirRetrieve.download Canceled " + target);
		                }
		                return !progressDialog.isCanceled();
		            }
		            
		            public final void onFileSize(long fsize) {
		            	// Set before counting starts; zero leaves count() on the size-unknown
		            	// branch.
		            	fileSize = fsize;
		            	ClientLog.log("TsDirRetrieve.download filesize:" + (fileSize/1024) + "KB");
		            }
					
					public final void init(int numFiles, String locFilesNames, String remoteFilesNames, long totalFsize) {
						ClientLog.log("TsDirRetrieve.download init files:" + locFilesNames + "To remote:" + 
								remoteFilesNames + "Total file size:" + (totalFsize/1024) + "KB");
					}
		            		
		            public final void end() {
		            	ClientLog.log("TsDirRetrieve.upload finished");
		            }
		        });
				// A false result is logged with the client's last error; an exception also returns
				// false, and the caller lists the file as failed.
				if (!success) {
		            ClientLog.log("TsDirRetrieve.download FAILED " + client.getLastError());
				} else {
		            ClientLog.log("TsDirRetrieve.download OK " + target);
				}
				return success;
			} catch (Exception ex) {
	            ClientLog.log("TsDirRetrieve.download exception");
				ex.printStackTrace();
			}
			return false;
		}
		
		public final void run() {
			try {
				progressDialog.update(1, "Opening ssh/scp connection...");
                // Without a cfguser password the client connects as spcoast to the sftp host, port
                // and password of the login session; with one it connects as cfguser to the TS
                // host and ssh port.
                if (cfgUserPassword == null) {
		            // With no session there is nothing to connect with; the finally block still
		            // closes the dialog and restores the view.
		            if (null == loginSession) {
                        showError("Not connected");
		                return;
		            }
		        	String sqHost = loginSession.getSftpHost();
		        	int sqPort = loginSession.getSftpPort();
		        	String sqPassword = loginSession.getSftpPassword();
                    ClientLog.log("TsDirBrws.sftpLogin to " + sqHost + ":" + sqPort);
		            client = new SshClient(sqHost, sqPort, "spcoast", sqPassword);
                } else {
                    // Log in as cfguser with the password entered at login
                    client = new SshClient(host, sshPort, "cfguser", cfgUserPassword);
                }
	            
	            progressDialog.update(1, "Logging in...");
	            String error;
	            // login() returns null on success and error text otherwise.
	            if (null != (error = client.login())) {
	                Dialogs.ShowErrorDialog(view, "Failed to login: " + error);
	                return;
	            }
	            
	            // The inner hop follows the login session's checkbox; on the cfguser path
	            // loginSession is null, so no inner login is made.
	            if (null != loginSession && loginSession.innerLoginCheckBox.isSelected()) {
                    String innerHost = loginSession.getInnerHost();
                    int innerPort = loginSession.getInnerPort();
                    ClientLog.log("TsDirBrws.sftpInnerLogin to " + innerHost + ":" + innerPort);
	                if (null != (error = client.innerLogin(innerHost, innerPort))) {
	                    Dialogs.ShowErrorDialog(view, "Failed to inner login: " + error);
	                    return;
	                }
	            }
	            
				List<FileInfo> failedFiles = new ArrayList<FileInfo>();
	            // The loop stops at the next file once the progress dialog is cancelled.
	            for (int i = 0; i < files.length && !progressDialog.isCanceled(); i++) {
					progressText = "Transferring " + files[i];
					progressDialog.update((int) percent, progressText);

					// After "Yes to All" the existence check is skipped for all remaining files.
					if (this.overwriteChoice != 0) {
						String tempFileName = files[i].getName();						
						try {
							// Verify if file already exists on client
							tempFileName = tempFileName.replaceAll("\"", "\\\\\"");
							File checkFile = new File(localDir.getAbsolutePath(), tempFileName);
							if (checkFile.exists()) {								
								// invokeAndWait keeps this worker waiting while the question runs
								// on the EDT, so overwriteChoice is read below only after it has
								// been answered.
								SwingUtilities.invokeAndWait(new DownloadOverwriteAsker(this, checkFile));
							}
						} catch (InterruptedException ex) {
							ClientLog.log("TsDirRetrieve.displayFileWarning interrupted");
							// Any failure while asking sets 4, which the branch below treats as a
							// confirmation error and ends the whole download.
							overwriteChoice = 4;
						} catch (InvocationTargetException ex) {
							ClientLog.log("TsDirRetrieve.displayFileWarning exception");
							ex.getTargetException().printStackTrace();
							overwriteChoice = 4;
		                } catch (Exception e) {
							ClientLog.log("TsDirRetrieve.displayFileWarning exception");
		                    e.printStackTrace();
		                    overwriteChoice = 4;
		                }
					}

					if (this.overwriteChoice < 2) { // 0 = Yes to All | 1 = Yes
		            	if (!downloadFile(files[i])) {
				            failedFiles.add(files[i]);
		            	}
					} else if (this.overwriteChoice == 2) { // 2 = No
						failedFiles.add(files[i]);
						// "No" covers one file only: resetting to Yes means the next existing file
						// is asked about again.
						this.overwriteChoice = 1;
					} else if (this.overwriteChoice == 3) {  // 3 = No to All/Cancel
		            	showError( "Transfers Cancelled");
		            	return;
					} else {
		            	showError( "There was an error confirming " + files[i] + " for transfer");
		            	return;
					}
					// Skipped and failed files also count as done: with sizes 100 and 300, percent
					// is 100 * 100 / 400 = 25 after the first file.
					doneSize = doneSize + files[i].getSize();
					// Guards against division by zero when every file reports size 0.
					if(totalSize > 0) {
						percent = (doneSize * 100 / totalSize);
					}
	            }
	            
	            if (progressDialog.isCanceled()) {
	            	showError("Download canceled");
	            } else {
	            	if(failedFiles.size() == 0) {		            
			            SwingUtilities.invokeLater(() -> {
			            	Dialogs.ShowInfoDialog(view, "File(s) downloaded", "Confirmation");
			            });			            
	            	} else {
	            		// Each skipped or failed FileInfo appears on its own line in its string
	            		// form.
	            		String result = "The following files were skipped or failed to download:\n\n";
	            		for (FileInfo item : failedFiles) {
	            			result = result + item + "\n";
	            		}
	            		showError(result);
	            		
	            	}
	            }
			} catch (Exception ex) {
				showError("Exception during download: " + ex);
			} finally {
				// Runs after early returns too: the dialog closes, the view is restored and the
				// client is closed with its errors ignored. Nothing is re-listed because a
				// download leaves the remote directory unchanged.
				progressDialog.close();
                restoreFrame();
                try {
                    if (client != null) {
                        client.close();
                        client = null;
                    }
               } catch (Exception e){
            	   // ignore
               }
			}
		}
	}
	
	/*!
	 * Uploads a local file to the TS
	 */
	final class UploadTask implements Runnable {
		private SshClient client = null;
		private File file;
		final ProgressDialog progressDialog;
		private TsDirBrowser owner;

		UploadTask(File f) {
			this.owner = TsDirBrowser.this;
			file = f;
	        progressDialog = new ProgressDialog(parentFrame, "Upload Progress", "Uploading file", new ProgressOptions());
	        progressDialog.init("Upload Progress", "Uploading file " + file.getName());
	        progressDialog.setLocationRelativeTo(view);

			view.setUpHourGlass();
	        view.setClosable(false);
		}

		private boolean upload() {
			// Local size read once; count() divides by it to get the percentage.
			final long size = file.length();
			try {
				// Remote path is the directory string, a slash and the local file name unchanged.
				String remoteName = owner.remoteDir + "/" + file.getName();
	            boolean success = client.upload(file, remoteName, new SshClient.TransferListener() {
	            	private int lastPercent = 0;
	            	private long countSize = 0;
	            	
	            	/*!
	            	 * Reports the upload progress, allows for upload canceling
	            	 * @return Whether to continue uploading
	            	 */
		            public final boolean count(long total){
		            	if (total <= 0) {
		            		if (total == -1L) {
								ClientLog.log("TsDirRetrieve.upload Retrying... @" + total);
		            		} else {
								ClientLog.log("TsDirRetrieve.upload unknown indication: " + total);
		            		}
		                	return !progressDialog.isCanceled();
		            	} else {
		            		countSize = total;
		            	}		            	
		                int percent = (int)(countSize * 100 / size);		                
		                if (percent > lastPercent + 1) {
		                  	// Avoid excessive updates
		                	lastPercent = percent;
		                	String remaining = "Bytes Remaining: " + (size-countSize);
		                	progressDialog.update(percent, remaining);	
		                }
		                if (progressDialog.isCanceled()) {
							ClientLog.log("TsDirRetrieve.upload Canceled");
		                	return false;
		                }
		                return true;
		            }
		            
		            public final void onFileSize(long fsize) {
		            	// A reported size different from the local length is only logged.
		            	if (fsize != size) {
							ClientLog.log("TsDirRetrieve.upload filesize not the same:" + (fsize/1024) + "KB");
		            	}
		            }
					
					public final void init(int numFiles, String locFilesNames, String remoteFilesNames, long totalFsize) {
						ClientLog.log("TsDirRetrieve.upload init files:" + locFilesNames + "To remote:" + 
								remoteFilesNames + "Total file size:" + (totalFsize/1024) + "KB");
					}
					
					public final void end() {
						ClientLog.log("TsDirRetrieve.upload finished");
					}
		        });
	            if (!success) {
	                ClientLog.log("TsDirRetrieve.upload FAILED " + client.getLastError());
	                return false;
	            }
	            // Success sets the bar to 100 before the result dialog and the refresh in run().
	            progressDialog.update(100, "Upload complete, reloading file list");
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
                owner.errorLog.appendError("Exception: " + ex);
			}
			return false;
		}
		
		public final void run() {
			try {
				// Connection setup mirrors DownloadTask.run: spcoast through the login session's
				// sftp details, or cfguser with the saved password.
				progressDialog.update(-1, "Opening ssh/scp connection...");
                if (owner.cfgUserPassword == null) {
                    if (null == owner.loginSession) {
                        owner.showError("Not connected");
                        return;
                    }
                    String sqHost = owner.loginSession.getSftpHost();
                    int sqPort = owner.loginSession.getSftpPort();
                    String sqPassword = owner.loginSession.getSftpPassword();
                    ClientLog.log("TsDirBrws.sftpLogin to " + sqHost + ":" + sqPort);
                    client = new SshClient(sqHost, sqPort, "spcoast", sqPassword);
                } else {
                    // Log in as cfguser with the password entered at login
                    client = new SshClient(owner.host, owner.sshPort, "cfguser", owner.cfgUserPassword);
                }
	            
	            progressDialog.update(1, "Logging in...");
	            String error;
	            if (null != (error = client.login())) {
	                Dialogs.ShowErrorDialog(owner.view, "Failed to login: " + error);
	                return;
	            }
	            
	            if (owner.loginSession != null && owner.loginSession.innerLoginCheckBox.isSelected()) {
                    String innerHost = owner.loginSession.getInnerHost();
                    int innerPort = owner.loginSession.getInnerPort();
                    ClientLog.log("TsDirBrws.sftpInnerLogin to " + innerHost + ":" + innerPort);
	                if (null != (error = client.innerLogin(innerHost, innerPort))) {
	                    Dialogs.ShowErrorDialog(owner.view, "Failed to inner login: " + error);
	                    return;
	                }
	            }

	            // Set as soon as the session has logged in, whatever the upload result.
	            owner.uploaded = true;
	            if (upload()) {
	            	Dialogs.ShowErrorDialog(owner.view, "File uploaded");
	            } else { 
	            	Dialogs.ShowErrorDialog(owner.view, "File failed to upload");
	            }
	            
			} catch (Exception ex) {
				Dialogs.ShowErrorDialog(owner.view, "Exception during upload: " + ex);
			} finally {
	            // Runs after early returns too: dialog closed, view restored, client closed with
	            // errors ignored, and the directory re-listed without menu registration.
	            progressDialog.close();
	            owner.restoreFrame();
                try {
                    if (client != null) {
                        client.close();
                        client = null;
                    }
               } catch (Exception e){
            	   // ignore
               }
               new Thread(owner.new RefreshTask(false)).start();
			}
		}
	}
	
	/**
	 * Options for the progress dialogs of the transfer tasks
	 */
	static final class ProgressOptions extends ProgressDialog.Options {
		private boolean enabled = true;
		
		ProgressOptions() {
			// nothing to do
		}

		ProgressOptions(boolean enabled) {
			this.enabled = false;
		}

		@Override
		protected final boolean isCancelEnabled() {
			return enabled;
		}
	
		@Override
		protected final boolean isCloseEnabled() {
			return enabled;
		}
	
		@Override
		protected final boolean isModeless() {
			return true;
		}
	}	
	
    /**
     * Collects the error messages reported by the TsConfigLookup.
     */
    final class ConnectionLog implements TsConfigLookup.ErrorListener {
        /**
         * Messages are appended with no separator; every access is synchronized because worker
         * threads and the EDT both use the log.
         */
        private final StringBuffer messages = new StringBuffer();

		/**
		 * Appends an error message to the log.
		 */
        public final synchronized void appendError(String msg){
             messages.append(msg);
        }

        /**
         * Once set it is never cleared, so only the first disconnect shows a dialog; later ones
         * only add their message.
         */
        private boolean disconnected;
        public final synchronized void onDisconnect(final String msg) {
            messages.append(msg);
            if (disconnected) { // Been through here already
                return;
            }
            disconnected = true;

            // The dialog is queued on the EDT because the disconnect may be reported from a worker
            // thread.
            SwingUtilities.invokeLater(new Runnable() { public final void run() {
                showError("You were disconnected from the TS, this is normally an idle timeout\nYou should close the dialog.  This was the last error:\n" + msg);
            }});
        }
        
        /**
         * @return All messages that are contained in this log. 
         */
        public final synchronized String drainMessages(){
             String ret = messages.toString();
             messages.setLength(0);
             return ret;
        }
        
        public final synchronized void clearMessages() {
        	messages.setLength(0);
        }

        public final void clear() { clearMessages(); }

        /** The messages, kept. */
        public final synchronized String getText() { return messages.toString(); }
   }
		
	/*!
	 * Attempts to open an ssh session, asks whether to retry on failure
	 */
	final class LoginTask implements Runnable {
        private LoginDialog session;
		
		LoginTask(LoginDialog session) {
	        // The constructor runs on the EDT, so the hourglass is set there before the thread
	        // starts.
	        internalFrame.setUpHourGlass();
            this.session = session;
		}

		public final void run() {
			boolean success = false;
	        String hostName = "";
	        // 22 remains only if an exception occurs before the real port is read; it then appears
	        // only in the error text.
	        int port = 22;
			try {
                AuthMode mode = AuthMode.None;
                // By default the login goes to the session host on the TsInfo ssh port; with inner
                // login selected it goes to the jump host and port first, and innerLogin below
                // reaches the inner host.
                String password = getPassword(tsInfo);
                hostName = session.getHost();
                port = tsInfo.getSshPort();
                session.storeSettings();
	            if (session.innerLoginCheckBox.isSelected()) {
                    mode = AuthMode.Secure;
                    password = getPassword(tsInfo);
                    hostName = session.getJumpHost();
                    port = session.getJumpPort();
	            }
                ClientLog.log("TsDirBrws.login to " + hostName + ":" + port);
                HttpResult signon;
                // Credentials are chosen as in createSshClient, except that with a key file the
                // password is passed as null.
                if (null == (signon = new CredentialsProvider().getCredentials())) {
                    success = commClient.login(hostName, port, "spcoast", password, null);
                } else if (signon.getSecond() == null) {
                    // User name only provided, use same SP Private Key
                    success = commClient.login(hostName, port, (String)signon.getFirst(), password, null);
                } else {
                    // User name and private key
                    success = commClient.login(hostName, port, (String)signon.getFirst(), null, (File)signon.getSecond());
                }

                // The inner login runs only after the outer one succeeds; its result replaces
                // success and is written to the log.
                if (success &&  session.innerLoginCheckBox.isSelected()) {
                    ClientLog.log("TsDirBrws.innerLogin to " + session.getInnerHost() + ":" + session.getInnerPort());
	            	ClientLog.log( "TsDirBrws.InnerLogin: " + (success = commClient.innerLogin(session.getInnerHost(), session.getInnerPort())) );
                }
                
			} catch (Exception ex) {
				ex.printStackTrace();
				// Add this exception to our messages
                errorLog.appendError("LoginException: " + ex);
			}

            // Final copies for the EDT runnable below.
            final boolean succeeded = success;
            final String finalHost = hostName;
            final int finalPort = port;
            SwingUtilities.invokeLater(new Runnable() { public final void run() {
                if (succeeded) {
                    onLoginSuccess();
                    return;
                }

                // The login failed, give user a chance to retry
                String errorStr = finalHost + ":" + finalPort + "\n" + errorLog.drainMessages();
                Boolean retry = Dialogs.ShowYesNo(internalFrame, "There were problems connecting to " + errorStr + "\nDo you want to try again?", "Error!");
                // Only a TRUE answer reopens the LoginDialog, this time with its username/password
                // panel; any other answer closes the window and disconnects.
                if (Boolean.TRUE == retry){
                    // Re-prompt for login
                	login(true);
                } else {
                	closeWindow();
                }
            }});
		}
	}

	/*!
	 * Attempts to log in as cfguser with the entered password, asks whether to retry on failure
	 */
	final class RetryLoginTask implements Runnable {
		private final JOptionPane pane;
		private final PasswordPanel passwordPanel;
		
		RetryLoginTask(JOptionPane pane, PasswordPanel passwordPanel) {
			this.pane = pane;
			this.passwordPanel = passwordPanel;
		}

		public final void run() {
	        boolean success = false;
	        try {
	            // Logs in as cfguser with the panel's password on the TS host and ssh port; an
	            // exception leaves success false.
	            success = commClient.login(host, sshPort, "cfguser", new String(passwordPanel.passwordField.getPassword()), null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	
            final boolean succeeded = success;
            SwingUtilities.invokeLater(new Runnable() { public final void run() {
                if (succeeded){
                    onLoginSuccess();
                    // Kept only after a successful login; later download and upload tasks use it
                    // to connect as cfguser.
                    cfgUserPassword = new String(passwordPanel.getPassword());
                } else {
                    // The login failed, give user a chance to retry
                    String errorStr = errorLog.drainMessages();
    	            int returnVal = JOptionPane.showConfirmDialog (internalFrame, "There were problems connecting to " + errorStr + "\nDo you want to try again?", "Error!", JOptionPane.YES_NO_OPTION);
    	            if (returnVal == JOptionPane.YES_OPTION){
    	                // The same pane and panel are shown again, with another five attempts.
    	                showLoginDialog(pane, passwordPanel);
    	            } else {
    	            	closeWindow();
    	            }
                }
            }});
		}
	}

	// TsConfigFrame Listener overrides
	// ==========================================================================
	@Override
	public final void onRetrieve(TsConfigFrame2 src){
		ClientLog.log("TsDirBrws.retrieve");
        // Names holding any of \ / : * ? " < > | are skipped with a warning; every name, skipped
        // or not, goes into the logged list.
        FileInfo[] fis = src.getSelectedFiles();
       

        StringBuilder builder = new StringBuilder();
        List<FileInfo> files = new ArrayList<FileInfo>();
        for (int i = 0; i < fis.length; i++) {
            builder.append(fis[i].getName());
            builder.append(" ");
            if (fis[i].getName().matches(".*[\\\\/:*?\\\"<>|].*")) {
				ClientLog.log("TsDirBrws.retrieve skipped: " + fis[i]);
	            Dialogs.ShowWarningDialog(view, "File " + fis[i] + " cannot be downloaded and will be skipped.\n"
	            		+ "It contains invalid character(s): \\/:*?\"<>|");
            } else {
		        files.add(fis[i]);
            }
        }
        ClientLog.log("TsDirBrws.retrieve " + builder.toString());
		// No folder prompt when every selected file was skipped or none was selected.
		if (files.size() > 0) {
            promptDownloadDir(files.toArray(new FileInfo[0]));
		}
	}
	
	@Override
	public void onRetrieveAll(){
		ClientLog.log("TsDirBrws.retrieveAll not implemented");
	}
	
	@Override
	public void onRetrieveAsTarball(TsConfigFrame2 src){
		ClientLog.log("TsDirBrws.retrieveAsTarball not implemented");
	}

	@Override
	public void onChangeDir(TsConfigFrame2 src){
		ClientLog.log("TsDirBrws.changeDir");
	}

	@Override
	public void onBrowse(TsConfigFrame2 src) {
		ClientLog.log("TsDirBrws.browse");
        // The chooser is built once: one filter per fileFilters index, the all-files filter off,
        // and the first filter selected as the default.
        if (null == uploadChooser) {
            uploadChooser = SSEJFileChooser.NewInstance(view);
            uploadChooser.setDialogTitle("Upload local Certificate/Key file");
            uploadChooser.setApproveButtonText("Upload");
            uploadChooser.setAcceptAllFileFilterUsed(false);
            uploadChooser.setApproveButtonToolTipText("Upload the selected file to the TS");
			FileFilter defaultFileFilter = null;
			for (int i = 0; i < fileFilters.count(); i++) {
				uploadChooser.addChoosableFileFilter(new UploadFileTypeFilter(this, i));
				if (i == 0) {
					// Adding a filter makes it the chooser's current filter, so right after the
					// first add this returns that filter; later adds change the current filter, so
					// it is set back below.
					defaultFileFilter = uploadChooser.getFileFilter(); 
				}
			}
			uploadChooser.setFileFilter(defaultFileFilter);
        }

        File file;
		// The chooser opens only while the view is visible; a null choice or one that is not a
		// regular file starts no upload.
		if (view.isVisible() && JFileChooser.APPROVE_OPTION == uploadChooser.showOpenDialog(view)) {
			if (null == (file = uploadChooser.getSelectedFile())) {
				return;
			}
			if (!file.isFile()) {
                return;
            }
            new Thread(this.new UploadTask(file)).start();
		}
	}
	
	@Override
	public void onDelete(TsConfigFrame2 src){
		ClientLog.log("TsDirBrws.delete");
		// An empty selection does nothing; otherwise DeleteTask starts only after the user
		// confirms.
		String[] sel = src.getSelectedFileNames();
		if (sel.length > 0){
            int del = JOptionPane.showConfirmDialog(src, "Are you sure you want to delete these files on the TS?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            if (JOptionPane.YES_OPTION == del) {
		        view.setUpHourGlass();
		        view.setClosable(false);
                new Thread(this.new DeleteTask(sel)).start();
            } else {
				ClientLog.log("TsDirBrws.delete cancelled");
            }
		}
	}
	
	@Override
	public void onClose(TsConfigFrame2 src){
		ClientLog.log("TsDirBrws.close");
        closeWindow();
    }
    // End Listener Overrides
	
    public final void closeWindow() {
    	// Disconnects first, then restores the internal frame's cursor and close button and
    	// disposes of the view.
    	commClient.disconnect();    	
    	this.internalFrame.cleanUpHourGlass();
        this.view.setVisible(false);
		this.internalFrame.setClosable(true);		
		this.view.dispose();
    }

    /*!
     * Allow the user to close the window and set the hourglass back
     * to normal.  Will always work if called from the UI thread.
     */
    protected final void restoreFrame() {
        // On the EDT the view is restored at once; from a worker the same steps are queued with
        // invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
	        view.cleanUpHourGlass();
	        view.setClosable(true);
        } else {
            SwingUtilities.invokeLater(new Runnable() { public final void run() {
    	        view.cleanUpHourGlass();
    	        view.setClosable(true);
            }});
        }
    }

    /**
     * Shows an error dialog on the EventQueue thread
     * @param message The message to show
     */
    protected final void showError(final String message) {
        ClientLog.log("TsDirBrws.displayError: " + message);
        // Before the first listing the view is hidden, so errors appear over the internal frame
        // instead.
        final SSEJInternalFrame frame = view.isVisible() ? view  : internalFrame;
        if (SwingUtilities.isEventDispatchThread()) {
        	Dialogs.ShowErrorDialog(frame, message);
        }
        else {
            try {
                // invokeAndWait keeps the calling worker waiting until the dialog code on the EDT
                // has returned.
                SwingUtilities.invokeAndWait(() -> {
                    ClientLog.log("TsDirBase.displayError: " + message);
                    Dialogs.ShowErrorDialog(frame, message);
                });
            } catch (InterruptedException ex) {
                ClientLog.log("TsDirBase.interrupted");
            } catch (InvocationTargetException ex) {
                ClientLog.log("TsDirBase.displayError exception");
                ex.getTargetException().printStackTrace();
            } 
        }
    }

    /*!
     * Prompt user for a local directory to download the files to.
     */
    private void promptDownloadDir(FileInfo[] files) {
        // Loops until a download starts or the user gives up. Cancel or no choice ends it; an
        // existing file is rejected and asked for again; a missing folder whose parent exists is
        // created on request and then used, while "No" asks again; a missing folder with no parent
        // folder shows an error and asks again; an existing folder starts the download.
        while (true) {
            // Display a open directory dialog for a local destination of where to download to
            ensureDownloadChooser();                  
            // Stops if the view was closed while the prompt was pending.
            if (view.isVisible()){ // Make sure user didn't hit the [X]

                File selDir = null;
                if (JFileChooser.APPROVE_OPTION == downloadChooser.showOpenDialog(view)){
                    if (null == (selDir = downloadChooser.getSelectedFile()))
                        return;
                }
                else {
                    return;
                }
                if (!selDir.exists()){
                    if (selDir.getParentFile().isDirectory()) {
                        int create = JOptionPane.showConfirmDialog(view, "Directory " + selDir.getName() + " does not exist,\ndo you want to create it?", "Error!", JOptionPane.YES_NO_OPTION);
                        if (create == JOptionPane.YES_OPTION) {
                        	// If the folder cannot be created, the prompt ends without a download
                        	// or a message.
                        	if (!selDir.mkdirs()) {
                             	break;
                            }
                        	new Thread(this.new DownloadTask(files, selDir)).start();								
	                    } else {
                    		promptDownloadDir(files);
	                    }
                        break;
                    } else {
                    	Dialogs.ShowErrorDialog(view, "Invalid selection, must be a valid directory");
                    	promptDownloadDir(files);
                        break;
                    }
                }else if (selDir.isDirectory()){
                	
        			new Thread(this.new DownloadTask(files, selDir)).start();
                    break;
                }else if(selDir.isFile()){
                	Dialogs.ShowErrorDialog(view, "Invalid selection, must be a directory");
                }else{
                    break;
                }
            }else{
                break;
            }
        }
    }  

	/**
	 * Built once and reused; it accepts directories only and has no all-files filter.
	 */
	private void ensureDownloadChooser() {
		if (null == downloadChooser) {
	        downloadChooser = SSEJFileChooser.NewInstance(view);
	        downloadChooser.setDialogTitle("Choose Download Directory");
	        downloadChooser.setAcceptAllFileFilterUsed(false);
	        downloadChooser.setApproveButtonText("Download");
	        downloadChooser.setApproveButtonToolTipText("Download files to the selected directory");
	        downloadChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    }		
	}

    /**
     * Logger that forwards TS communication messages to ClientLog.
     */
    static final class CommLogger extends TsConfigLookup.Logger {
        /**
         * Prefixes every protocol message so it can be told apart in ClientLog.
         */
        public final void log(String msg){
     	   ClientLog.log("TSCommLog: " + msg);
        }
   }

	/**
	 * Only None and Secure are assigned here, in LoginTask.run.
	 */
	enum AuthMode {None, Legacy, Secure}

}
