/*
 * Administers one remote TAS host from a Swing console through a TasRemoteAdmin manager reached
 * over SSH. Each menu action first refuses to run while another task is alive or the connection
 * has failed. It then does the remote work on a background thread stored in currentTask, and that
 * thread reports back through small Runnables posted to the event thread while turning the GUI
 * hourglass on and off. A successful login restarts a five-minute heartbeat timer whose ticks
 * re-check the connection and log out on loss; disconnect stops it. The upgrade steps are spread
 * over startUpgrade, startBackupStep and installUpgradeFiles, and promptForLogin with the upgrade
 * flag makes the next login run UpgradeLoginThread, which ends by opening the Step 6 license
 * dialog. The saved SSH port and the console's log file are kept per address under a .tas folder
 * in the user's home.
 */
package com.minobex.sp.client.admin;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * One console session bound to one host address. isBusy and checkConnected guard every action, and
 * currentTask is the single slot the busy check looks at.
 */
class TasConsole implements ActionListener
{
  /**
   * Left null when TasRemoteAdmin construction throws, because the constructor only prints that
   * stack trace and continues.
   */
  final com.minobex.sp.client.admin.TasRemoteAdmin manager;
  private final String ipAddress;               //!< The ip address string intended for user display
  private final String fileSafeIpAddress;       //!< The ip address string with ':' replace with '-' for use in file names
  /**
   * Properties file holding this address's saved SSH port, named from the file-safe address; for
   * example, address fe80::1 gives fe80--1_settings.pro in configDir.
   */
  private final File settingsFile;

  /*
   * Dialog or thread objects for the remote tas operations:
   */
  private com.minobex.sp.client.admin.BackupDialog backupDialog = null;
  /**
   * Restore browser. It is created with its listener on the first showBackupBrowser call and
   * reused, so later calls only repack it and reload its file list.
   */
  private com.minobex.sp.client.admin.RestoreTasDialog backupBrowserDialog = null;

  /**
   * License manager dialog opened by showLicenseDialog. It is separate from installLicenseDialog,
   * which is built with the upgrade-specific listener.
   */
  private com.minobex.sp.client.admin.LicenseDialog licenseDialog = null;
  
  /**
   * Backup dialog for upgrade step 3. It is kept apart from backupDialog because its listener is
   * built with the free-space figure passed on the first startBackupStep call, and later calls
   * reuse that listener.
   */
  private com.minobex.sp.client.admin.BackupDialog upgradeBackupDialog = null;

  /**
   * Upload dialog for upgrade step 1. Its UploadListener keeps the free-space value measured by
   * the startUpgrade call that first created it.
   */
  private com.minobex.sp.client.admin.UploadFileDialog upgradeDialog = null;

  /**
   * Step 6 license dialog. The autoPopup flag given on its first creation stays bound to its
   * listener for later openings.
   */
  private com.minobex.sp.client.admin.LicenseDialog installLicenseDialog = null;

  /**
   * File cleanup dialog. showProgressDialog marks it busy and hands it to FindFilesThread to fill.
   */
  com.minobex.sp.client.admin.CleanupDialog progressDialog = null;
  
  /**
   * Built once, with its push option enabled or not by the remote folder probe made at that
   * moment; later openings only reload its config.
   */
  private com.minobex.sp.client.admin.ScheduledBackupDialog scheduledBackupDialog = null; 

  /**
   * Most recently started login. promptForLogin sets its cancelled flag when a new login replaces
   * it, so the old thread skips its failure dialog.
   */
  private LoginThread loginThread = null;

  /**
   * Each tick calls actionPerformed on this console. The timer is restarted after every successful
   * login and stopped by disconnect, so ticks only arrive while a session is open.
   */
  private final Timer heartbeatTimer = new Timer(300000, this);  // 5 minute heartbeats

  /**
   * isBusy treats a null or already finished thread as idle and resets the slot to null, so a
   * stale thread never blocks a new action.
   */
  Thread currentTask = null; // The currentTask could be a task such as backup or login
  private final Object operationLock = new Object();  // Any operation should ensure the currentTask is assigned atomically by lock

  /**
   * Passed to the manager as both its log and its receiver, so manager output reaches the GUI log,
   * the communication panel and the log file.
   */
  final AdminLogger consoleLog;
  final ConsoleGui gui;

  /**
   * Created on the first chooseSaveFile call and reused for every later save prompt.
   */
  private JFileChooser fileChooser = null;
  /**
   * Written by chooseSaveFile just before it starts the task thread, which then reads it and may
   * append an extension to it.
   */
  private String saveFilePath = null;

  /**
   * Set by promptForLogin and cleared once UpgradeLoginThread connects. While it is set, later
   * prompts keep the original flags and every login runs the upgrade variant.
   */
  private boolean autoLoginForUpgrade = false;
  private boolean installLicenseAfterLogin = false;

  /**
   * Must be set by the upload step before installUpgradeFiles, which refuses to run while it is
   * null.
   */
  String upgradeFilePath = null;  // Local path of the selected upgrade file

  /**
   * Ends with a slash, so file names are appended to it directly.
   */
  private static final String configDir = System.getProperty("user.home") + "/.tas/";

  /**
   * The arguments are checked before any field use, and a null gui or ip throws
   * NullPointerException. A failure creating the manager is printed and leaves manager null.
   */
  public TasConsole(String ip, ConsoleGui gui)
  {
    if (gui == null)
      throw new NullPointerException("gui is null");

    if (ip == null)
      throw new NullPointerException("ip is null");
    this.ipAddress = ip;
    this.fileSafeIpAddress = this.ipAddress.replace(":", "-"); // Remove ':' which is illegal in Windows file names

    this.settingsFile = new File(configDir + fileSafeIpAddress + "_settings.pro");
    
    com.minobex.sp.client.admin.TasRemoteAdmin manager1 = null;

    this.gui = gui;

    // AdminLogger reads the gui and fileSafeIpAddress fields, so both must be assigned before this
    // line. It must also exist before the manager, which receives it twice.
    consoleLog = new AdminLogger(gui);

    try
    {
      manager1 = new com.minobex.sp.client.admin.TasRemoteAdmin(ipAddress, consoleLog, consoleLog);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    this.manager = manager1;
    // The timer was never started; this keeps it idle until a login calls restart.
    heartbeatTimer.stop();
  }

  /**
   * Login variant that finishes an upgrade. After connecting it clears the upgrade flags and
   * restarts the dashboard when checkDashboard(true) reports true. It then runs the same health
   * reports as a normal login and finally, on the event thread, enables the GUI and opens the
   * license dialog.
   */
  private final class UpgradeLoginThread extends LoginThread
  {
    /**
     * Passed to showInstallLicense as its autoPopup flag.
     */
    final boolean installLicense;

    UpgradeLoginThread(String password, int sshPort, boolean installLicense)
    {
      super(password, sshPort);
      this.installLicense = installLicense;
    }

    public void run()
    {
      try
      {
        gui.setHourGlass(true);
        SwingUtilities.invokeAndWait(new LogMessage("Completing Upgrade..."));
        SwingUtilities.invokeAndWait(new LogMessage("Connecting to Landslide Manager..."));
        if (manager.connect(password, sshPort))
        {
          SwingUtilities.invokeAndWait(new LogMessage("Connected to Landslide Manager"));
          // The flags are cleared only on a successful connect, so after a failed attempt the next
          // prompt still runs this upgrade variant.
          autoLoginForUpgrade = false;
          installLicenseAfterLogin = false;
          System.out.println("Auto-Login completed");

          // Captured before the dashboard work and applied to the status display inside the final
          // event-thread block.
          boolean tasStarted = manager.isTasRunning(true);

          // When this check returns true, the dashboard is restarted and then checked once more
          // with false; the result of that second check is not used.
          if (manager.checkDashboard(true))
          {
            SwingUtilities.invokeAndWait(new LogMessage("Restarting Dashboard to complete its upgrade"));
            manager.restartDashboard();
            manager.checkDashboard(false);
          }

          String result = manager.getSystemInfo();
          // The console's own version string must appear in the host's system info for the warning
          // to stay silent. A null info result skips the check.
          if (result != null && !result.contains(getTasVersion()))
          {
            SwingUtilities.invokeLater(new LogMessage("WARNING: TAS Manager Console does not match TAS version!"));
            SwingUtilities.invokeLater(new LogMessage("--Download updated TAS Manager Console--\n"));
          }

          int percentDone = -1;

          // getDiskUsagePercent gives the used percentage, or a negative value when unknown. For
          // example, 80 logs "20% of hard drive remaining" plus the over-75% notice, 92 logs 8%
          // plus the out-of-space warning, and 75 logs only the remaining space.
          if ((percentDone = manager.getDiskUsagePercent()) >= 0)
          {
            SwingUtilities.invokeAndWait(new LogMessage((100 - percentDone) + "% of hard drive remaining"));
            if (percentDone >= 90)
              SwingUtilities.invokeAndWait(new LogMessage("WARNING: RUNNING OUT OF HARD DRIVE SPACE!!"));
            else if (percentDone > 75)
              SwingUtilities.invokeAndWait(new LogMessage("HARD DRIVE IS OVER 75% FULL"));
          }
          // The folders are tested in this order and the chain stops at the first one holding
          // files older than 365 days, so the cleanup hint is logged at most once.
          if (manager.hasFilesOlderThan(365, TasRemoteAdmin.upgradesDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));
          else if (manager.hasFilesOlderThan(365, TasRemoteAdmin.backupsDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));
          else if (manager.hasFilesOlderThan(365, TasRemoteAdmin.licensesDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));
          else if (manager.hasFilesOlderThan(365, TasRemoteAdmin.tsUpgradesDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));

          if (manager.checkTestServer())
          {
            SwingUtilities.invokeAndWait(new LogMessage("Disable the TS with disable-ts"));
          }

          // invokeAndWait holds this worker until the GUI updates and the license dialog call
          // return, so the heartbeat restart happens after them.
          SwingUtilities.invokeAndWait(new Runnable()
          {
            public void run()
            {
              // Cleared before the license dialog opens, so isBusy reports idle to anything
              // started from that dialog even though this thread is still running.
              currentTask = null;
              gui.login(manager.isUbuntu(), manager.isRadiusManaged());
              gui.addToLog("Step 6. Install License");
              if (tasStarted)
                gui.setTASrunning();
              else
                gui.setTASstopped();
              showInstallLicense(installLicense);
            }
          });

          heartbeatTimer.restart();
        }
        else
        {
          // cancelled is true when a newer login replaced this one; the error dialog is then
          // skipped.
          if (!cancelled)
            SwingUtilities.invokeAndWait(new ErrorMessage("AutoLogin failed"));
          currentTask = null;
        }
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during login: " + ex));
        // The slot is cleared on an exception as well, so the console does not stay busy while
        // this thread unwinds.
        currentTask = null;
      }
      finally
      {
        gui.setHourGlass(false);
      }
    }
  }

  private static void sleepSeconds(int seconds)
  {
    try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Heartbeat handler, run on the event thread on each timer tick. It writes a timestamp to the
   * log and lets checkConnected log out if the link is gone.
   */
  public void actionPerformed(ActionEvent e)
  {
    consoleLog.log("Heartbeat @" + (new Date()));
    checkConnected();
  }

  /**
   * Checks the server SSH connection
   * @return True if alive, false if not alive (disconnecting if the connection was lost)
   */
  private boolean checkConnected()
  {
    // A busy console is reported alive without probing, so a long task is never cut off by a
    // heartbeat. Otherwise both manager checks must pass for true.
    if (!isBusy() && (!manager.checkConnection() || !manager.isConnected()))
    {
      // Disconnects only when checkConnection still reports true, which means isConnected was the
      // failing check. When checkConnection itself failed, false is returned and nothing else is
      // done.
      if (manager.checkConnection())
      {
        gui.addToLog("Connection disconnected, Logged out @" + (new Date()));
        consoleLog.log("Connection disconnected, Logged out @" + (new Date()));
        disconnect();        
      }
      return false;
    }
    return true;
  }

  /**
   * @return true if an operation is still running
   */
  final boolean isBusy()
  {
    // The test and the reset happen together under the lock. Any live thread in the slot counts as
    // busy, whatever the task.
    synchronized (operationLock)
    {
      if (currentTask == null || !currentTask.isAlive())
      {
        currentTask = null;
        return false;
      }
    }
    return true;
  }

  /**
   * Shows the password and port form and validates it through the dialog's follow-up supplier. It
   * then cancels anything still running, starts a plain or upgrade login thread, and saves the
   * port.
   */
  final void promptForLogin(boolean autoLoginForUpgrade, boolean autoInstallLicense)
  {
    // The upgrade flags are only taken while no upgrade login is pending, so a second prompt
    // during an upgrade keeps the first call's choice.
    if (!this.autoLoginForUpgrade)
    {
      this.autoLoginForUpgrade = autoLoginForUpgrade;
      this.installLicenseAfterLogin = autoInstallLicense;
      System.out.println("Set for auto-login for upgrade");
    }
    
    JPanel loginPasswordPanel = new JPanel();
    loginPasswordPanel.setLayout(new BoxLayout(loginPasswordPanel, BoxLayout.Y_AXIS));
    JPanel passwordLabelPanel = new JPanel();
    passwordLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    JPanel sshPortLabelPanel = new JPanel();
    sshPortLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    JPasswordField passwordInput = new JPasswordField();
    passwordInput.setColumns(10);
    final com.minobex.sp.ssh.LongField sshPortInput = new com.minobex.sp.ssh.LongField(5, false);
    sshPortInput.setColumns(6);
    // Prefilled with the port saved for this address, or 22 when none is saved.
    sshPortInput.setValue((long) loadSshPort());

    JLabel passwordLabel = new JLabel("Landslide Manager cfguser Password");
    passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    passwordLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    passwordLabel.setPreferredSize(new Dimension(250, 20));

    JLabel sshPortLabel = new JLabel("SSH Port ");
    sshPortLabel.setPreferredSize(new Dimension(250, 20));
    sshPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    sshPortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

    passwordLabelPanel.add(passwordLabel);
    passwordLabelPanel.add(passwordInput);

    sshPortLabelPanel.add(sshPortLabel);
    sshPortLabelPanel.add(sshPortInput);

    loginPasswordPanel.add(passwordLabelPanel);
    loginPasswordPanel.add(sshPortLabelPanel);

    // The supplier returns either an error text or null for valid input; the dialog result is null
    // or false when the user cancels.
    Boolean makeLogin = com.minobex.sp.client.widgets.Dialogs.showDialogWithFollowUp(gui.asFrame(), loginPasswordPanel, "Enter Password and Port", new com.minobex.sp.client.widgets.Dialogs.TextSupplier()
    {
      public String getMessage()
      {
        // An empty password is rejected first. Then the port text is committed and range-checked,
        // and any exception message becomes the error text; for example, 70000 fails the 1..65535
        // check.
        if (passwordInput.getPassword().length == 0)
          return "Must enter password";
        else
        {
          try
          {
            sshPortInput.commitEdit();
            sshPortInput.checkRange("SSH Port", 1, 65535);
          }
          catch (Exception e)
          {
            return e.getMessage();
          }
          return null; // No error
        }
      }
    });
    // Compared by reference to Boolean.TRUE; a null or false result returns without logging in.
    if (Boolean.TRUE != makeLogin)
      return;

    String password = new String(passwordInput.getPassword());

    // The LongField holds a Long, and the range check already capped it at 65535, so the int
    // narrowing keeps the value.
    final int port = ((Long) sshPortInput.getValue()).intValue();

    // A task that is still alive is not waited on. A pending login is marked cancelled, the
    // manager connection is dropped, and the console pauses briefly before the new connect.
    if (isBusy())
    {
      if (loginThread != null)
        loginThread.cancelled = true;

      manager.disconnect();
      gui.addToLog("Cancelled previous login or action");

      sleepSeconds(1);
    }

    // The upgrade flag picks the thread type, and installLicenseAfterLogin is passed along for the
    // Step 6 dialog.
    if (this.autoLoginForUpgrade)
      loginThread = new UpgradeLoginThread(password, port, installLicenseAfterLogin);
    else
      loginThread = new LoginThread(password, port);
    // Assigned before start so that any isBusy call made right after sees the new login.
    currentTask = loginThread;
    loginThread.start();

    // The port is saved right after the thread starts, whether or not the login later succeeds.
    saveSshPort(((Long) sshPortInput.getValue()).intValue());
  }

  /**
   * Normal login thread. It connects, runs a trivial command, and reports the last license,
   * dashboard, scheduled backup, version match, disk and old-file status. It then enables the GUI,
   * sets the TAS status and starts the heartbeat.
   */
  private class LoginThread extends Thread
  {
    /**
     * Set by promptForLogin when this login has been superseded; it only affects whether a failed
     * connect shows a dialog.
     */
    boolean cancelled = false;
    protected final String password;
    protected final int sshPort;

    LoginThread(String password, int sshPort)
    {
      // The constructor runs on the caller's thread, so the log line is posted rather than added
      // directly.
      SwingUtilities.invokeLater(new LogMessage("User Login"));
      this.password = password;
      this.sshPort = sshPort;
    }

    public void run()
    {
      try
      {
        gui.setHourGlass(true);
        SwingUtilities.invokeAndWait(new LogMessage("Connecting to Landslide Manager..."));
        if (manager.connect(password, sshPort))
        {
          manager.runCommand("echo");  // Get the shell and check ok
          SwingUtilities.invokeAndWait(new LogMessage("Connected to Landslide Manager"));

          boolean tasStarted = manager.isTasRunning(true);

          String result = manager.getLastLicenseFile();
          // A null result and the literal "<unknown>" both log "<unknown>"; any other name is
          // trimmed before logging.
          if (result != null && !result.equals("<unknown>"))
            SwingUtilities.invokeLater(new LogMessage("Last License Installed: " + result.trim()));
          else
            SwingUtilities.invokeLater(new LogMessage("Last License Installed: <unknown>"));

          // The result is not acted on here; unlike the upgrade login, no dashboard restart is
          // attempted.
          manager.checkDashboard(true);
          
          manager.checkScheduledBackup();

          result = manager.getSystemInfo();
          if (result != null && !result.contains(getTasVersion()))
          {
            SwingUtilities.invokeLater(new LogMessage("WARNING: TAS Manager Console does not match TAS version!"));
            SwingUtilities.invokeLater(new LogMessage("--Download updated TAS Manager Console--\n"));
          }
          
          int percentDone = -1;

          if ((percentDone = manager.getDiskUsagePercent()) >= 0)
          {
            SwingUtilities.invokeAndWait(new LogMessage((100 - percentDone) + "% of hard drive remaining"));
            if (percentDone >= 90)
              SwingUtilities.invokeAndWait(new LogMessage("WARNING: RUNNING OUT OF HARD DRIVE SPACE!!"));
            else if (percentDone > 75)
              SwingUtilities.invokeAndWait(new LogMessage("HARD DRIVE IS OVER 75% FULL"));
          }
          if (manager.hasFilesOlderThan(365, TasRemoteAdmin.upgradesDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));
          else if (manager.hasFilesOlderThan(365, TasRemoteAdmin.backupsDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));
          else if (manager.hasFilesOlderThan(365, TasRemoteAdmin.licensesDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));
          else if (manager.hasFilesOlderThan(365, TasRemoteAdmin.tsUpgradesDir))
            SwingUtilities.invokeAndWait(new LogMessage("Files older than 1 year found, System->File Cleanup Recommended"));

          if (manager.checkTestServer())
          {
            SwingUtilities.invokeAndWait(new LogMessage("Disable the TS with disable-ts"));
          }

          manager.isUbuntu();
          // Enables the logged-in GUI, passing isUbuntu as the rootLogin flag.
          gui.login(manager.isUbuntu(), manager.isRadiusManaged());
          SwingUtilities.invokeAndWait(new TasStatusUpdate(tasStarted));
  
          SwingUtilities.invokeAndWait(new LogMessage("Ready"));

          // The heartbeat starts only after every report above has been posted.
          heartbeatTimer.restart();
        }
        else
        {
          // A failed connect without cancellation shows a titled error dialog; a cancelled one
          // ends silently.
          if (!cancelled)
            SwingUtilities.invokeAndWait(new MessageDialogTask("Login failed", "Login error", JOptionPane.ERROR_MESSAGE));
        }
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during login: " + ex));
      }
      finally
      {
        gui.setHourGlass(false);
      }
    }
  }

  /**
   * Asks for confirmation while a task runs, or while connected; when idle and not connected it
   * exits without asking. The manager is disconnected before the GUI logs out and shuts down.
   */
  final void exitConsole()
  {
    if (isBusy())
    {
      if (JOptionPane.showConfirmDialog(gui.asFrame(), "An operation is underway, are you sure you want to exit", "Exit Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
        return;
    }
    else if (manager.checkConnection())
    {
      if (JOptionPane.showConfirmDialog(gui.asFrame(), "Are you sure you want to exit", "Exit Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
        return;
    }

    manager.disconnect();

    gui.logout();

    gui.shutdown();
  }

  /**
   * Each call repacks the cached dialog and reloads the license list and last-installed name from
   * the host before showing it.
   */
  final void showLicenseDialog()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    if (licenseDialog == null)
    {
      ManageLicensesListener listener = new ManageLicensesListener(this);
      licenseDialog = new com.minobex.sp.client.admin.LicenseDialog(gui.asFrame(), listener);
    }

    licenseDialog.pack();

    licenseDialog.setFiles(manager.listLicenseFiles());
    licenseDialog.setLastLicense(manager.getLastLicenseFile());

    licenseDialog.setVisible(true);
  }

  /**
   * The cleanup dialog is marked busy and FindFilesThread is started before setVisible, so the
   * search runs even if showing the dialog holds this call.
   */
  final void showProgressDialog()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;
    if (progressDialog == null)
    {
      FileActionListener listener = new FileActionListener(this);
      progressDialog = new com.minobex.sp.client.admin.CleanupDialog(gui.asFrame(), listener);
    }

    CleanupDialog popup = progressDialog;

    popup.pack();
    popup.setBusy(true);

    currentTask = new FindFilesThread(this, popup);
    currentTask.start();

    popup.setVisible(true);
  }

  /**
   * Starts ShowLicenseThread in the shared task slot under the usual busy and connection guards.
   */
  final void runAdminTask()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    currentTask = new ShowLicenseThread(this);
    currentTask.start();
  }

  /**
   * Builds the upgrade step list, prefixes it with a disk-space note, and asks the user to begin.
   * On Yes it shows the upload dialog listing the install files already on the host.
   */
  final void startUpgrade()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    String stepsMessage =
            "TAS Upgrade consists of the following steps\n" +
            "Step 1. Upload/Select the upgrade\n" +
            "Step 2. Stop the TAS\n" +
            "Step 3. Backup the TAS (optional/recommended)\n" +
            "Step 4. Upgrade the TAS files\n" +
            "Step 5. Restart/Reload the TAS Manager\n" +
            "Step 6. Install license\n" +
            "Step 7. Reboot the System (full .upg) or Start the TAS (only .jar)\n\n" +
            "Are you ready to begin the upgrade?";

    long freeSpace = -1;    
    // Fetched in every case but used only when the free-space query fails.
    int percentDone = manager.getDiskUsagePercent();
    
    // Free space in KB is preferred; any value above -1, zero included, counts as known.
    if ((freeSpace = manager.getFreeDiskSpace()) > -1)
    {
      String spaceSuffix = freeSpace + "KB";
      // Units come from integer division: 3,500,000 KB gives 3G (3500000/1048576 = 3), 500,000 KB
      // gives 488M, and 1,500 KB stays 1500KB.
      if (freeSpace > 2000000)
        spaceSuffix = (Math.round(freeSpace/(1024 * 1024))) + "G";
      else if (freeSpace > 2000)
        spaceSuffix = (Math.round(freeSpace/1024)) + "M";
      
      String freeSpaceMsg = spaceSuffix + " of HD partition remaining indicated";
      
        // Decimal thresholds in KB: under 4,000,000 adds the low-space warning, under 8,000,000 a
        // milder note, and for example 5,000,000 KB gets the milder one.
        if (freeSpace < 4000000) // Less than 4GB
          freeSpaceMsg += "\nWARNING: LOW HARD DRIVE SPACE!!\nConsider the impact of the upgrade before executing";
        else if (freeSpace < 8000000) // Less than 8GB
          freeSpaceMsg += "\nConsider the impact of the upgrade before executing";
        stepsMessage = freeSpaceMsg + "\nUse File Cleanup to remove unecessary files\n\n" + stepsMessage;
    }
    else if (percentDone >= 0)
    {
      String freeSpaceMsg = (100 - percentDone) + "% of HD partition remaining indicated";
      
      // Percent fallback: 85 or more warns of running out, 76 to 84 notes over 75%, and 75 or less
      // adds nothing beyond the remaining figure.
      if (percentDone >= 85)
        freeSpaceMsg += "\nWARNING: RUNNING OUT OF HARD DRIVE SPACE!!\nConsider the impact of the upgrade before executing";
      else if (percentDone > 75)
        freeSpaceMsg += "\nHARD DRIVE IS OVER 75% FULL\nConsider the impact of the upgrade before executing";
      stepsMessage = freeSpaceMsg + "\nUse File Cleanup to remove unecessary files\n\n" + stepsMessage;
    }

    // Anything but Yes, including closing the box, cancels the upgrade.
    if (JOptionPane.showConfirmDialog(gui.asFrame(), stepsMessage, "Upgrade Intro", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
    {
      gui.addToLog("Upgrade cancelled");
      return;
    }

    // The listener receives this call's freeSpace only when the dialog is first created.
    if (upgradeDialog == null)
    {
      UploadListener listener = new UploadListener(this, freeSpace);
      upgradeDialog = new com.minobex.sp.client.admin.UploadFileDialog(gui.asFrame(), listener);
    }

    upgradeDialog.pack();
    upgradeDialog.setFiles(manager.listFiles(TasRemoteAdmin.installFileType));
    upgradeDialog.setVisible(true);
  }

  /**
   * Upgrade step 3. It returns silently unless called on the event thread, then shows the upgrade
   * backup dialog with its fixed title.
   */
  final void startBackupStep(long freeSpaceKb)
  {
    if (!SwingUtilities.isEventDispatchThread())
      return;
    if (!checkConnected())
      return;
    if (upgradeBackupDialog == null)
    {
      BackupDialogListener listener = new BackupDialogListener(this, freeSpaceKb);
      upgradeBackupDialog = new com.minobex.sp.client.admin.BackupDialog(gui.asFrame(), listener);
      upgradeBackupDialog.setTitle("Step 3. Backup TAS");
    }

    upgradeBackupDialog.pack();
    upgradeBackupDialog.setVisible(true);
  }

  /**
   * Upgrade step 4. It needs upgradeFilePath to be set, clears the hourglass on every refusal, and
   * starts UpgradeFilesThread in the shared task slot.
   */
  final void installUpgradeFiles()
  {
    if (upgradeFilePath == null)
    {
      com.minobex.sp.client.widgets.Dialogs.showError(gui.asFrame(), "Upgrade file not selected, cannot perform upgrade");

      gui.addToLog("Upgrade file not selected, cannot perform upgrade");

      gui.setHourGlass(false);

      return;
    }

    // A non-null reply is an error text describing why the file may not fit.
    String errorMessage = manager.checkUpgradeSpace(upgradeFilePath);

    // The user can override a space warning only with an explicit Yes; a null or No answer stops
    // the upgrade.
    if (errorMessage != null && Boolean.TRUE != com.minobex.sp.client.widgets.Dialogs.askYesNoIn(gui.asFrame(), errorMessage + "\nAre you sure you want to continue?", "Confirm"))
    {
      gui.addToLog("Upgrade not safe, cannot perform upgrade");

      gui.setHourGlass(false);

      return;
    }

    gui.addToLog("Step 4. Upgrade files");

    currentTask = new UpgradeFilesThread(this);
    currentTask.start();
  }

  /**
   * Opens the Step 6 license dialog. The title is set again and the license list and last license
   * are reloaded on every call, while autoPopup only reaches the listener on first creation.
   */
  final void showInstallLicense(boolean autoPopup)
  {
    if (installLicenseDialog == null)
    {
      UpgradeLicenseListener listener = new UpgradeLicenseListener(this, autoPopup);
      installLicenseDialog = new com.minobex.sp.client.admin.LicenseDialog(gui.asFrame(), listener);
    }
    installLicenseDialog.setTitle("Step 6. Install License");
    installLicenseDialog.pack();
    installLicenseDialog.setFiles(manager.listLicenseFiles());
    installLicenseDialog.setLastLicense(manager.getLastLicenseFile());

    installLicenseDialog.setVisible(true);
  }

  /**
   * Restore browser with three actions bound once: load uploads a local file into the backups
   * area, delete removes the selected remote files, and restore runs RestoreThread.
   */
  final void showBackupBrowser()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    if (backupBrowserDialog == null)
    {
      com.minobex.sp.client.admin.RestoreTasDialog.RestoreListener listener = new RestoreTasDialog.RestoreListener()
      {
        public void onLoadRequested(RestoreTasDialog dialog)
        {
          File f = new File(dialog.getBackupPath());
          // Only an existing regular file is uploaded; otherwise an error is shown and the dialog
          // stays open.
          if (f.isFile())
          {
            currentTask = new UploadThread(TasRemoteAdmin.backupFileType, dialog, f);
            currentTask.start();
            return;
          }

          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "File was not found, cannot upload");
        }

        public void onDeleteRequested(RestoreTasDialog dialog, String[] fileNames)
        {
          if (isBusy())
          {
            gui.addToLog("Unable to delete, another operation is in progress");
            return;
          }
          // The dialog is marked busy here and also in DeleteFilesThread's constructor; the thread
          // clears it after refreshing the list.
          dialog.setBusy(true);
          currentTask = new DeleteFilesThread(TasRemoteAdmin.backupFileType, dialog, fileNames);
          currentTask.start();
        }

        public void onRestoreRequested(RestoreTasDialog dialog)
        {

          // The request is checked while the dialog is still shown: a null or under-4-character
          // backupType, for example "abc", is refused and the dialog stays open for another
          // choice.
          DialogResult request = dialog.getRequest();
          // Sanity check the request
          if (request.backupType == null || request.backupType.length() < 4)
          {
            com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Invalid backup selection");
            return;
          }
          // The dialog is hidden before the busy check, so a refused restore only logs why.
          dialog.setVisible(false);
          if (isBusy())
          {
            gui.addToLog("Unable to start restore, another operation is in progress");
            return;
          }
          gui.setHourGlass(true);
          currentTask = new RestoreThread(request);
          currentTask.start();
        }
      };
      backupBrowserDialog = new com.minobex.sp.client.admin.RestoreTasDialog(gui.asFrame(), listener);
    }

    backupBrowserDialog.pack();
    backupBrowserDialog.setFiles(manager.listBackupFiles());
    backupBrowserDialog.setVisible(true);
  }

  /**
   * Stops the TAS if it is running, asking before forcing a stop, waits until it is confirmed
   * down, then restores the chosen backup. Every early exit leaves a log line, and finally clears
   * the hourglass.
   */
  private final class RestoreThread extends Thread
  {
    private final DialogResult request;

    RestoreThread(DialogResult request)
    {
      this.request = request;
    }

    public void run()
    {
      try
      {
        gui.setHourGlass(true);
        // An empty type is refused here as well, separately from the listener's length check.
        if (null == request.backupType || 0 == request.backupType.length())
        {
          SwingUtilities.invokeAndWait(new ErrorMessage("No backup file"));
          SwingUtilities.invokeAndWait(new LogMessage("Restore Failed"));
          return;
        }

        if (manager.isTasRunning(false))
        {
          SwingUtilities.invokeAndWait(new LogMessage("TAS Running, shutting down first"));
          // -1 means the stop failed and 1 means the TAS is active and needs a forced stop with
          // consent; any other value proceeds to the wait.
          int stopResult = manager.stopTas(false);
          if (stopResult == -1)
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
            SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Failed, restore cancelled"));
            gui.setHourGlass(false);
            return;
          }
          else if (stopResult == 1)
          {
            int choice = JOptionPane.showConfirmDialog(gui.asFrame(), "The TAS is active, do you want to force the shutdown?", "Force Shutdown?", JOptionPane.YES_NO_OPTION);
            if (choice != JOptionPane.YES_OPTION)
            {
              SwingUtilities.invokeAndWait(new LogMessage("TAS Stop and Restore Cancelled"));
              gui.setHourGlass(false);
              return;
            }
            // A forced stop must return exactly 0 to continue.
            if (0 != manager.stopTas(true))
            {
              SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
              SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Failed, restore cancelled"));
              gui.setHourGlass(false);
              return;
            }
          }

          SwingUtilities.invokeAndWait(new LogMessage("Shutdown initiated, waiting for completion"));
          TasRemoteAdmin.sleepSeconds(2);

          boolean checkMore = true;
          // After the first pause the state is polled up to 12 more times, with a sleepSeconds(2)
          // call between polls. If the TAS is still running after that, the operation is
          // abandoned.
          for (int i = 0; i < 12; i++)
          {
            if (!manager.isTasRunning(false))
            {
              checkMore = false;
              break;
            }

            TasRemoteAdmin.sleepSeconds(2);
            SwingUtilities.invokeAndWait(new LogMessage("checking..."));
          }
          // checkMore stays true only when all 12 polls still saw the TAS running; the restore is
          // then abandoned without touching the data.
          if (checkMore)
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
            SwingUtilities.invokeAndWait(new LogMessage("Unable to confirm TAS shutdown, restart cancelled"));
            return;
          }
          SwingUtilities.invokeAndWait(new LogMessage("TAS shutdown complete"));
          SwingUtilities.invokeAndWait(new TasStatusUpdate(false));
        }

        SwingUtilities.invokeAndWait(new LogMessage("Restoring TAS (can take several minutes)..."));
        // The restore leaves the TAS stopped, and the user is told to start it.
        if (!manager.restoreBackup(request.backupType))
        {
          SwingUtilities.invokeAndWait(new ErrorMessage("Restore failed"));
          return;
        }
        SwingUtilities.invokeAndWait(new LogMessage("Restore successful, start the TAS to complete"));
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during backup: " + ex));
      }
      finally
      {
        gui.setHourGlass(false);
      }
    }
  }

  /**
   * If the TAS runs and checkTasStarted confirms it, only the status display is updated; otherwise
   * StartThread is launched.
   */
  final void startTas()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to start TAS, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    // One-element array used as an output parameter for the command text.
    String[] output = new String[1];
    if (manager.isTasRunning(true) && manager.checkTasStarted(output))
    {
      gui.setTASrunning();
      return;
    }
    gui.addToLog("Starting up TAS...");

    currentTask = new StartThread();
    currentTask.start();
  }

  /**
   * Starts the TAS and confirms it. If waitForTasStart fails and its output contains "TAS startup
   * failed", the log window opens. Otherwise a second check follows a pause and ends with running
   * status, a not-healthy note, or failure.
   */
  final class StartThread extends Thread
  {
    public void run()
    {
      try
      {
        gui.setHourGlass(true);
        if (!manager.startTas())
        {
          SwingUtilities.invokeAndWait(new ErrorMessage("Unable to start TAS"));
          SwingUtilities.invokeAndWait(new LogMessage("TAS start Failed"));
          gui.setHourGlass(false);
          return;
        }
        SwingUtilities.invokeAndWait(new LogMessage("TAS startup initiated"));
        TasRemoteAdmin.sleepSeconds(3);
        {
          String[] output = new String[1];
          // waitForTasStart fills output[0]. The next branch calls indexOf on it, so it must be
          // non-null whenever the wait returns false.
          if (manager.waitForTasStart(output))
          {
            SwingUtilities.invokeAndWait(new TasStatusUpdate(true));
            gui.setHourGlass(false);
            offerDbUpgradeLog(output[0]);
            return;
          }
          else if (output[0].indexOf("TAS startup failed") != -1)
          {
            showTasLogs(gui);
            SwingUtilities.invokeAndWait(new LogMessage("TAS didn't start"));
          }
          else
          {
            TasRemoteAdmin.sleepSeconds(1);
            SwingUtilities.invokeAndWait(new LogMessage("Startup not confirmed, re-checking in 5 seconds..."));
            TasRemoteAdmin.sleepSeconds(5);
            // The second confirmation after the extra pause; true here counts as a normal start.
            if (manager.checkTasStarted(output))
            {
              SwingUtilities.invokeAndWait(new TasStatusUpdate(true));
              gui.setHourGlass(false);
              offerDbUpgradeLog(output[0]);
              return;
            }
            else if (manager.isTasRunning(false))
            {
              // The process is running but unconfirmed, so the logs are shown and the status
              // display is left unchanged.
              showTasLogs(gui);
              SwingUtilities.invokeAndWait(new LogMessage("The TAS process is running, but it is not confirmed healthy\nCheck Run->Refresh"));
            }
            
            else
            {
              showTasLogs(gui);
              SwingUtilities.invokeAndWait(new LogMessage("TAS didn't start, see output above"));
            }
          }
          // Reached after a failed or unconfirmed start, so a database-upgrade notice in the
          // output is offered even then.
          offerDbUpgradeLog(output[0]);
        }
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during start: " + ex));
      }
      // Covers the exception path and the failure branches; the success paths already cleared the
      // hourglass and returned.
      gui.setHourGlass(false);
    }
  }

  /**
   * Step 7 of an upgrade when the reboot is skipped: the TAS is started instead.
   */
  final class RebootThread extends Thread
  {
    /**
     * Calls StartThread.run directly, so the start sequence runs on this thread rather than on a
     * second one.
     */
    public void run()
    {
      SwingUtilities.invokeLater(new LogMessage("Starting up TAS..."));
      new StartThread().run();
    }
  }

  /**
   * Runnable form of setHourGlass, for posting to the event thread.
   */
  final class SetBusyRunnable implements Runnable
  {
    private final boolean busy;

    SetBusyRunnable(boolean busy)
    {
      this.busy = busy;
    }

    public final void run()
    {
      gui.setHourGlass(busy);
    }
  }


  /**
   * Uses the same stop protocol as the restore: a plain stop, then a forced stop with consent when
   * needed, then up to 12 polls for the process to end.
   */
  final void stopTas()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to stop TAS, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Stopping TAS...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          int result = manager.stopTas(false);
          if (result == -1)
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
            SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Failed"));
            gui.setHourGlass(false);
            return;
          }
          else if (result == 1)
          {
            int choice = JOptionPane.showConfirmDialog(gui.asFrame(), "The TAS is active, do you want to force the shutdown?", "Force Shutdown?", JOptionPane.YES_NO_OPTION);
            if (choice != JOptionPane.YES_OPTION)
            {
              SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Cancelled"));
              gui.setHourGlass(false);
              return;
            }
            if (0 != manager.stopTas(true))
            {
              SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
              SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Failed"));
              gui.setHourGlass(false);
              return;
            }
          }

          SwingUtilities.invokeAndWait(new LogMessage("Shutdown initiated, waiting for completion"));
          TasRemoteAdmin.sleepSeconds(2);

          boolean checkMore = true;
          // Each poll that still sees the TAS running is followed by a sleepSeconds(2) call and a
          // "checking..." line.
          for (int i = 0; i < 12; i++)
          {
            if (!manager.isTasRunning(false))
            {
              checkMore = false;
              break;
            }

            TasRemoteAdmin.sleepSeconds(2);
            SwingUtilities.invokeAndWait(new LogMessage("checking..."));
          }
          // Only a confirmed stop changes the status display; an incomplete stop leaves it as it
          // was.
          if (!checkMore)
          {
            SwingUtilities.invokeAndWait(new LogMessage("TAS Shutdown Complete"));
            SwingUtilities.invokeAndWait(new TasStatusUpdate(false));
            gui.setHourGlass(false);
            return;
          }
          else
            SwingUtilities.invokeAndWait(new LogMessage("TAS Shutdown Incomplete"));
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during shutdown: " + ex));
        }
        gui.setHourGlass(false);
      }
    };
    currentTask.start();
  }


  /**
   * Refuses while busy or disconnected, otherwise runs RestartThread in the shared slot.
   */
  final void restartTas()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to restart TAS, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.addToLog("Restarting TAS...");
    currentTask = new RestartThread();
    currentTask.start();
  }


  /**
   * Its stop phase is the same protocol as stopTas. Once the TAS is down it starts and confirms it
   * the same way as StartThread, with restart wording in the messages.
   */
  private final class RestartThread extends Thread
  {
    public void run()
    {
      try
      {
        gui.setHourGlass(true);
        int stopResult = manager.stopTas(false);
        if (stopResult == -1)
        {
          SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
          SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Failed, restart cancelled"));
          gui.setHourGlass(false);
          return;
        }
        else if (stopResult == 1)
        {
          int choice = JOptionPane.showConfirmDialog(gui.asFrame(), "The TAS is active, do you want to force the shutdown?", "Force Shutdown?", JOptionPane.YES_NO_OPTION);
          if (choice != JOptionPane.YES_OPTION)
          {
            SwingUtilities.invokeAndWait(new LogMessage("TAS Stop/Restart Cancelled"));
            gui.setHourGlass(false);
            return;
          }
          if (0 != manager.stopTas(true))
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
            SwingUtilities.invokeAndWait(new LogMessage("TAS Stop Failed, restart cancelled"));
            gui.setHourGlass(false);
            return;
          }
        }

        SwingUtilities.invokeAndWait(new LogMessage("Shutdown initiated, waiting for completion"));
        TasRemoteAdmin.sleepSeconds(2);

        boolean checkMore = true;
        for (int i = 0; i < 12; i++)
        {
          if (!manager.isTasRunning(false))
          {
            checkMore = false;
            break;
          }

          TasRemoteAdmin.sleepSeconds(2);
          SwingUtilities.invokeAndWait(new LogMessage("checking..."));
        }
        // An unconfirmed stop cancels the restart before any start is attempted.
        if (checkMore)
        {
          gui.setHourGlass(false);
          SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop TAS"));
          SwingUtilities.invokeAndWait(new LogMessage("Unable to confirm TAS shutdown, restart cancelled"));
          return;
        }
        else
        {
          SwingUtilities.invokeAndWait(new LogMessage("TAS shutdown complete"));
          SwingUtilities.invokeAndWait(new TasStatusUpdate(false));
          if (!manager.startTas())
          {
            gui.setHourGlass(false);
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to start TAS"));
            SwingUtilities.invokeAndWait(new LogMessage("Unable to start TAS, restart cancelled"));
            return;
          }
          else
          {
            SwingUtilities.invokeAndWait(new LogMessage("TAS startup initiated"));
            TasRemoteAdmin.sleepSeconds(3);
            {
              String[] output = new String[1];
              if (manager.waitForTasStart(output))
              {
                SwingUtilities.invokeAndWait(new TasStatusUpdate(true));
                gui.setHourGlass(false);
                offerDbUpgradeLog(output[0]);
                return;
              }
              else if (output[0].indexOf("TAS startup failed") != -1)
              {
                showTasLogs(gui);
                SwingUtilities.invokeAndWait(new LogMessage("TAS didn't restart, see output above"));
              }
              else
              {
                TasRemoteAdmin.sleepSeconds(1);
                SwingUtilities.invokeAndWait(new LogMessage("Startup not confirmed, re-checking in 5 seconds..."));
                TasRemoteAdmin.sleepSeconds(5);
                if (manager.checkTasStarted(output))
                {
                  SwingUtilities.invokeAndWait(new TasStatusUpdate(true));
                  gui.setHourGlass(false);
                  offerDbUpgradeLog(output[0]);
                  return;
                }
                else if (manager.isTasRunning(false))
                {
                  showTasLogs(gui);
                  SwingUtilities.invokeAndWait(new LogMessage("The TAS process is running, but it is not confirmed healthy\nCheck Run->Refresh"));
                }
                else
                {
                  showTasLogs(gui);
                  SwingUtilities.invokeAndWait(new LogMessage("TAS didn't restart, see output above"));
                }
              }
              // Offered after unconfirmed or failed restarts too, as in StartThread.
              offerDbUpgradeLog(output[0]);
            }
          }
        }
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during restart: " + ex));
      }
      gui.setHourGlass(false);
    }
  }

  /**
   * forceStopTas skips the consent question and the polling. A false result leaves the status
   * unchanged and logs nothing.
   */
  final void terminateTas()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to terminate TAS, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.addToLog("Terminating TAS...");
    currentTask = new Thread()
    {

      public void run()
      {
        try
        {
          if (manager.forceStopTas())
          {
            SwingUtilities.invokeAndWait(new TasStatusUpdate(false));
            gui.addToLog("TAS terminated");
          }
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during terminate: " + ex));
        }
      }
    };
    currentTask.start();
  }

  /**
   * A reported reboot drops the session and logs the GUI out, because the host goes away; a false
   * result changes nothing.
   */
  final void rebootSystem()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to reboot the Landslide Manager, another operation is in progress");
      return;
    }

    if (!checkConnected())
      return;

    gui.addToLog("Rebooting TAS...");    
    gui.addToLog("WARNING: Do not logout or close TAS Manager Console until you get confirmation!");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          if (manager.rebootSystem())
          {
            SwingUtilities.invokeAndWait(new TasStatusUpdate(false));
            manager.disconnect();
            gui.logout();
            gui.addToLog("Disconnected from Landslide Manager, system rebooting");
            gui.addToLog("Give the system a few minutes to restart before attempting to login");
          }
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during terminate: " + ex));
        }
      }
    };
    currentTask.start();
  }


  /**
   * Sets the status from isTasRunning(true) and repeats the version-mismatch warning that login
   * gives.
   */
  final void refreshStatus()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to refresh, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.addToLog("Checking TAS state/version...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (manager.isTasRunning(true))
            SwingUtilities.invokeAndWait(new TasStatusUpdate(true));
          else
            SwingUtilities.invokeAndWait(new TasStatusUpdate(false));

          String result = manager.getSystemInfo();
          if (result != null && !result.contains(getTasVersion()))
          {
            SwingUtilities.invokeLater(new LogMessage("WARNING: TAS Manager Console does not match TAS version!"));
            SwingUtilities.invokeLater(new LogMessage("--Download updated TAS Manager Console--\n"));
          }
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during refresh: " + ex));
        }
        finally
        {
          gui.setHourGlass(false);
        }
      }
    };
    currentTask.start();
  }


  /**
   * Infers NTP sync from the text of the status output. The check can take up to 30 seconds, so it
   * runs on a worker.
   */
  final void checkNtpStatus()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to status NTP, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Checking NTP status (can take up to 30 seconds)...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          String result = manager.getNtpStatus();
          if (result == null)
          {
            gui.addToLog("Unable to check NTP status");
            // The early return still runs finally, so the hourglass is cleared.
            return;
          }

          StringReader rdr = new StringReader(result);
          LineNumberReader lnr = new LineNumberReader(rdr);
          int maxLines = 0;
          // Counts lines only to choose among the messages below.
          while (lnr.readLine() != null)
            maxLines++;

          gui.addToLog("\nNTP Trace:");
          gui.addToLog(result);

          // No lines gives N/A. Any "stratum 16", "stratum16" or "stratum 15" text gives
          // Not-in-sync. Otherwise In-sync, with a "see trace" hint for two lines or fewer; for
          // example, a three-line trace without those strings reports plain In-sync.
          if (maxLines <= 0)
            gui.addToLog("NTP Status: N/A");
          else if (result.indexOf("stratum 16") == -1 && result.toString().indexOf("stratum16") == -1 && result.toString().indexOf("stratum 15") == -1)
          {
            if (maxLines <= 2)
              gui.addToLog("NTP Status (Inferred): In-sync (see trace)");
            else
              gui.addToLog("NTP Status (Inferred): In-sync");
          }
          else
            gui.addToLog("NTP Status (Inferred): Not-in-sync");

        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during ntp status: " + ex));
        }
        finally
        {
          gui.setHourGlass(false);
        }
      }
    };
    currentTask.start();
  }


  /**
   * One remote call; success means the resync command ran, not that the clock is already in sync.
   */
  final void resyncNtp()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to resync NTP, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Resyncing NTP (can take a few seconds)...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (manager.resyncNtp())
          {
            gui.addToLog("NTP resync executed successfully, synchronization can take minutes");
          }
          else
          {
            gui.addToLog("Failed to execute NTP resync");
          }
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during ntp resync: " + ex));
        }
        finally
        {
          gui.setHourGlass(false);
        }
      }
    };
    currentTask.start();
  }

  /**
   * The listener checks the local target, hides the dialog, checks busy again and starts
   * BackupThread; the dialog itself is built once and reused.
   */
  final void showBackupDialog()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    if (backupDialog == null)
    {
      com.minobex.sp.client.admin.BackupDialog.BackupRequestListener listener = new com.minobex.sp.client.admin.BackupDialog.BackupRequestListener()
      {
        public void onOk(com.minobex.sp.client.admin.BackupDialog dialog)
        {

          DialogResult result = dialog.getResult();
          if (result.saveLocal)
          {
            File f = new File(result.filePath);
            File p = f.getParentFile();
            // For a local copy, the parent directory of the chosen path must already exist; a bare
            // file name has none.
            if (p == null || !p.isDirectory())
            {
              com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Invalid Local File");
              return;
            }
          }

          // Hidden before the busy check, so a refused backup only logs why.
          dialog.setVisible(false);

          if (isBusy())
          {
            gui.addToLog("Unable to start backup, another operation is in progress");
            return;
          }

          gui.setHourGlass(true);
          gui.addToLog("Backing up TAS (can take several minutes)...");

          currentTask = new BackupThread(result);
          currentTask.start();
        }
      };

      backupDialog = new com.minobex.sp.client.admin.BackupDialog(gui.asFrame(), listener);
    }

    backupDialog.pack();
    backupDialog.setVisible(true);
  }

  /**
   * Two backup routes. A non-empty backupType runs runBackup into a time-stamped archive in the
   * data backups folder; an empty one calls createBackup, whose file stays at the default path.
   * The "info" type only estimates and never downloads.
   */
  private final class BackupThread extends Thread
  {
    private final DialogResult request;

    BackupThread(DialogResult request)
    {
      this.request = request;
    }

    public void run()
    {
      try
      {
        gui.setHourGlass(true);
        String remoteFile = "/usr/sms/TAS.bck";
        if (request.backupType.length() > 0)
        {
          if ("info".equals(request.backupType))
            SwingUtilities.invokeAndWait(new LogMessage("\nOnly checking backup estimates"));

          // The name is TAS_<version>_<yyyy-MM-dd_HH.mm.ss>.tar.gz, with any "?" in the version
          // replaced by 0.
          remoteFile = "/usr/sms/data/backups/TAS_" + getTasVersion().replace("?", "0") + "_"
                  + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".tar.gz";
          if (!manager.runBackup(request.backupType, request.options, remoteFile))
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Backup failed"));
            return;
          }
        }
        else if (!manager.createBackup(request.keepRemoteCopy))
        {
          SwingUtilities.invokeAndWait(new ErrorMessage("Backup failed"));
          return;
        }

        String response = null;
        // "info" requests never download; other types download only when a local copy was
        // requested.
        if (!"info".equals(request.backupType) && request.saveLocal)
        {
          SwingUtilities.invokeAndWait(new LogMessage("Downloading local copy of backup"));
          response = manager.downloadFile(remoteFile, request.filePath, null);
          // A non-null response from downloadFile is an error text. The copy on the TAS is then
          // kept, and the backup is still reported complete.
          if (response != null)
            SwingUtilities.invokeAndWait(new LogMessage("Transfer error, Shift-Alt-L for more details"));
        }

        // Remove the copy on the TAS unless it is to be kept or the local copy failed
        if (!request.keepRemoteCopy && response == null && remoteFile.contains("/backups/"))
        {
          // The path check limits deletion to the time-stamped archive in the backups folder, so
          // the default-path file from createBackup is not deleted here.
          File file = new File(remoteFile);
          manager.deleteFile(TasRemoteAdmin.backupsDir, file.getName());
        }

        SwingUtilities.invokeAndWait(new LogMessage("Backup Complete"));
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during backup: " + ex));
      }
      finally
      {
        gui.setHourGlass(false);
      }
    }
  }

  /**
   * On first use, probes the host by listing a dashboard python environment folder: output
   * containing "bin" and not "cannot" enables the push option. Every opening reloads the dialog
   * from the remote config file.
   */
  final void showScheduledBackup()
  {
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    if (scheduledBackupDialog == null)
    {
      
      boolean isEnabled = false;
      
      try 
      {
        // A probe exception leaves isEnabled false, so the dialog is built without the push
        // option.
        String pythonCheck = manager.executeCommand("ls /usr/bin/landslide_virtual_python_envs/tas_dashboard", 5000, false);
        
        if (pythonCheck != null && !pythonCheck.contains("cannot") && pythonCheck.contains("bin"))
          isEnabled = true;
      }
      catch (Exception ex)
      {
        gui.addToLog("Issues confirming Scheduled Backup Python version, SFTP Push will not shown");
      }
      
      com.minobex.sp.client.admin.ScheduledBackupDialog.BackupActions listener = new com.minobex.sp.client.admin.ScheduledBackupDialog.BackupActions()
      {
        public void viewLog(ScheduledBackupDialog dialog)
        {
          // Hidden before the busy check; ViewLogThread does not reopen the dialog afterwards.
          dialog.setVisible(false);

          if (isBusy())
          {
            gui.addToLog("Unable to view log, another operation is in progress");
            return;
          }

          gui.setHourGlass(true);
          gui.addToLog("Retrieving the scheduled backup log from the TAS...");

          currentTask = new ViewLogThread();
          currentTask.start();
        }
        
        public void test(ScheduledBackupDialog dialog)
        {
          // Hidden before the busy check; PushTestThread reopens the dialog once it ends.
          dialog.setVisible(false);

          if (isBusy())
          {
            gui.addToLog("Unable to push test, another operation is in progress");
            return;
          }

          gui.setHourGlass(true);
          gui.addToLog("Executing a scheduled backup push test on the TAS...");

          currentTask = new PushTestThread();
          currentTask.start();
        }

        public void save(ScheduledBackupDialog dialog)
        {
          StringBuilder contents = new StringBuilder();
          String errorMessage;
          HashMap<String, String> newConfigValues = new HashMap<String, String>();

          // This saves the dialog form data to the provided hash map
          if ((errorMessage = dialog.validateAndFill(newConfigValues, true)) == null)
          {
            // Runs only when validateAndFill returned null, so contents stays empty whenever there
            // is an error to show.
            contents.append(BackupConfig.buildConfigText(newConfigValues));
          }

          if (errorMessage != null)
          {
            com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Invalid Backup Configuration: " + errorMessage);
            return;
          }

          // Only a valid form closes the dialog; an invalid one stays open behind the error.
          dialog.setVisible(false);

          if (isBusy())
          {
            gui.addToLog("Unable to start backup, another operation is in progress");
            return;
          }

          gui.setHourGlass(true);
          gui.addToLog("Sending backup configuration to TAS...");

          // The thread writes the text and reopens this dialog when it finishes.
          currentTask = new UploadConfigThread(dialog, contents.toString());
          currentTask.start();
        }
      };
      
        scheduledBackupDialog = new com.minobex.sp.client.admin.ScheduledBackupDialog(gui.asFrame(), isEnabled, listener);
    }

    // Reloaded on every opening, so changes made on the host appear here.
    scheduledBackupDialog.loadConfig(manager.readFile("/usr/sms/data/tasBackup.conf"));

    scheduledBackupDialog.pack();
    scheduledBackupDialog.setVisible(true);
  }
    
  /**
   * Writes the config file, asks the host's scheduler command to re-check it, logs the config
   * without PushPassword lines, then reopens the dialog.
   */
  private final class UploadConfigThread extends Thread
  {
    final ScheduledBackupDialog dialog;
    final ProgressMonitor progress;

    String configText;

    UploadConfigThread(ScheduledBackupDialog d, String configText)
    {
      this.dialog = d;
      this.configText = configText;
      progress = new ProgressMonitor(gui.asFrame(), "Uploading Backup Configuration File...", "                                  ", 0, 100);
      progress.setMillisToDecideToPopup(0);
      progress.setMillisToPopup(10);
      // The maximum is raised to 101 so that the final step of 100 keeps the monitor open; a
      // ProgressMonitor closes itself once progress reaches its maximum.
      progress.setMaximum(101);
      progress.setNote("Connecting...");
      progress.setProgress(0);
      d.setBusy(true);
    }

    public void run()
    {
      try
      {
        dialog.setBusy(true);

        SwingUtilities.invokeLater(new TasRemoteAdmin.ProgressUpdate(1, "Saving...", progress));

        manager.writeFile(configText, "/usr/sms/data/tasBackup.conf");

        // Tell the TAS Server about the uploaded file
        SwingUtilities.invokeLater(new TasRemoteAdmin.ProgressUpdate(75, "Updating Backup Service...", progress));
        manager.runCommand("schedule-tas-backup -check");

        SwingUtilities.invokeLater(new TasRemoteAdmin.ProgressUpdate(100, "Done...", progress));

        // Masking example: "PushUser=a\nPushPassword=x\nPushHost=h" is logged as
        // "PushUser=a\nPushHost=h", with the trailing newline trimmed.
        String[] lines = configText.split("\n");
        StringBuilder maskedConfig = new StringBuilder();

        for (String l : lines)
        {
          if (!l.startsWith("PushPassword")) // Ignore Password
            maskedConfig.append(l).append("\n");
        }
        if (maskedConfig.length() > 0)
          maskedConfig.setLength(maskedConfig.length() - 1);
        
        gui.addToLog("Scheduled Backup Configuration Saved:\n" + maskedConfig.toString());
      }
      catch (Exception ex)
      {
        gui.addToLog("Exception occurred:" + ex);
        SwingUtilities.invokeLater(new LogMessage("Exception during file upload: " + ex));
      }
      finally
      {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            progress.close();
            dialog.setBusy(false);
            gui.setHourGlass(false);
            // Runs on the event thread while this worker finishes its finally block. Waiting for
            // the thread to end lets showScheduledBackup pass its isBusy check.
            try { UploadConfigThread.this.join(); } catch (InterruptedException e) { } // still busy until it ends
            showScheduledBackup();
          }
        });
      }
    }
  }

  /**
   * Runs the remote push test and, when the output contains "test passed" in any case, shows a
   * report built from the size and disk lines.
   */
  private final class PushTestThread extends Thread
  {
    public void run()
    {
      try
      {
        gui.setHourGlass(true);

        String execResult = manager.executeCommand("schedule-tas-backup -pushTest", 30000, true);
        
        if (execResult == null)
        {
          SwingUtilities.invokeAndWait(new ErrorMessage("Push Test failed"));
          return;
        }
        
        if (execResult.toLowerCase().contains("test passed"))
        {
          String report = "Push Test Succeeded\n\n";
          String[] lines = execResult.split("\n");
          
          // Only the three line kinds below are kept; no newline is added after the remote space
          // line.
          for (int i = 0; i < lines.length; i++)
          {
            if (null != lines[i])
            {
              if (lines[i].startsWith("Estimated Backup File Size"))
                report += lines[i] + "\n";
              else if (lines[i].startsWith("Local Disk ["))
                report += lines[i] + "\n";
              else if (lines[i].startsWith("Remote Disk Space Available"))
                report += lines[i];
            }
            
          }
          
          SwingUtilities.invokeAndWait(new MessageDialogTask(report));
        }
        else
          SwingUtilities.invokeAndWait(new ErrorMessage("Push Test Failed"));
        
        SwingUtilities.invokeAndWait(new LogMessage("Push Test Complete"));
      }
      catch (Exception ex)
      {
        gui.addToLog("Exception occurred:" + ex);
        SwingUtilities.invokeLater(new LogMessage("Exception during push test: " + ex));
      }
      finally
      {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            gui.setHourGlass(false);
            // Waits for this worker to end so that showScheduledBackup does not return early as
            // busy.
            try { PushTestThread.this.join(); } catch (InterruptedException e) { } // still busy until it ends
            showScheduledBackup();
          }
        });
      }
    }
  }

/**
 * Checks with ls that the scheduled backup log exists, then fetches it between start and end
 * markers. The fetched text is only tested for null; it is not passed to any log call here.
 */
private final class ViewLogThread extends Thread
{
  public void run()
  {
    try
    {
      gui.setHourGlass(true);
      
      SwingUtilities.invokeAndWait(new LogMessage("LOG FILE INFORMATION:"));
      
      String execResult = manager.executeCommand("ls -l /usr/log/tasBackup.log", 15000, true);
      
      // A null result or "No such file" in the listing means no scheduled backup has run yet.
      if (execResult == null || execResult.contains("No such file"))
      {
        SwingUtilities.invokeAndWait(new ErrorMessage("Log does not exist yet, backup hasn't occurred"));
        return;
      }
      
      SwingUtilities.invokeAndWait(new LogMessage("--- START OF SCHEDULED BACKUP LOG ---"));
      
      execResult = manager.executeCommand("cat /usr/log/tasBackup.log", 15000, true);
      
      if (execResult == null)
      {
        SwingUtilities.invokeAndWait(new ErrorMessage("View log failed"));
        return;
      }
      
      SwingUtilities.invokeAndWait(new LogMessage("--- END OF SCHEDULED BACKUP LOG ---"));
    }
    catch (Exception ex)
    {
      gui.addToLog("Exception occurred:" + ex);
      SwingUtilities.invokeLater(new LogMessage("Exception during push test: " + ex));
    }
    finally
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
           gui.setHourGlass(false);
        }
      });
    }
  }
}

  /**
   * Handles password change.
   */
  final void showChangePassword(final String account)
  {
    // A new dialog and PasswordChangeHandler are built on each call for the named account.
    if (isBusy())
      return;
    if (!checkConnected())
      return;

    PasswordChangeHandler listener = new PasswordChangeHandler(this, account);
    com.minobex.sp.client.admin.ChangePasswordDialog changePassDialog =
            new com.minobex.sp.client.admin.ChangePasswordDialog(gui.asFrame(), "Change " + account + " password", listener);
    changePassDialog.pack();
    changePassDialog.setVisible(true);
  }


  /**
   * Starts the dashboard, pauses, and lets checkDashboard(false) report the outcome.
   */
  final void startDashboard()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to start Dashboard, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Starting Dashboard...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (!manager.startDashboard())
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to start Dashboard"));
            gui.setHourGlass(false);
            return;
          }

          TasRemoteAdmin.sleepSeconds(2);
          SwingUtilities.invokeAndWait(new LogMessage("confirming..."));

          manager.checkDashboard(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during start: " + ex));
        }
        gui.setHourGlass(false);
      }
    };
    currentTask.start();
  }


  /**
   * Stops the dashboard, pauses, and lets checkDashboard(false) report the outcome.
   */
  final void stopDashboard()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to stop Dashboard, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Stopping Dashboard...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (!manager.stopDashboard())
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to stop Dashboard"));
            gui.setHourGlass(false);
            return;
          }

          TasRemoteAdmin.sleepSeconds(2);
          SwingUtilities.invokeAndWait(new LogMessage("confirming..."));

          manager.checkDashboard(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during shutdown: " + ex));
        }
        gui.setHourGlass(false);
      }
    };
    currentTask.start();
  }


  /**
   * Restarts the dashboard, pauses, and lets checkDashboard(false) report the outcome.
   */
  final void restartDashboard()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to restart Dashboard, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Restarting Dashboard...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (!manager.restartDashboard())
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to restart Dashboard"));
            gui.setHourGlass(false);
            return;
          }

          TasRemoteAdmin.sleepSeconds(2);
          SwingUtilities.invokeAndWait(new LogMessage("confirming..."));

          manager.checkDashboard(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during restart: " + ex));
        }
        gui.setHourGlass(false);
      }
    };
    currentTask.start();
  }

  /**
   * Runs only the dashboard check, which reports through the manager's own logging.
   */
  final void checkDashboard()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to check Dashboard, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Checking Dashboard...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          manager.checkDashboard(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during check: " + ex));
        }
        gui.setHourGlass(false);
      }
    };
    currentTask.start();
  }

  /**
   * One remote call; a failure only logs "Failed".
   */
  final void deleteNagiosEntries()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to delete Nagios TS entries, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Deleting Nagios TS entries...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (!manager.deleteNagiosEntries())
          {
            gui.addToLog("Failed");
          }

        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during delete of Nagios TS entries: " + ex));
        }
        finally
        {
          gui.setHourGlass(false);
        }
      }
    };
    currentTask.start();
  }


  /**
   * One remote call. A success still needs a TAS and client restart, as the logged text says.
   */
  final void restoreDefaultCertificate()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to restore default server certificate, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.addToLog("Restoring Default Server Certificate (can take a few seconds)...");
    currentTask = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (manager.restoreCertificate())
          {
            gui.addToLog("Restore default server certificate executed successfully\nRestart TAS & browsers/clients to activate");
          }
          else
          {
            gui.addToLog("Failed to execute restore default server certificate");
          }

        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception during restore default server certificate: " + ex));
        }
        finally
        {
          gui.setHourGlass(false);
        }
      }
    };
    currentTask.start();
  }


  /**
   * Both files must exist locally before the dialog hides. The upload then goes through
   * uploadSslCertificate, which repeats the busy and connection checks.
   */
  final void showSslInstall()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to install SSL certificate, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    SslCertificateDialog.SslCertificateListener listener = new SslCertificateDialog.SslCertificateListener()
    {

      public void onCancel(SslCertificateDialog dialog)
      {
        SwingUtilities.invokeLater(new LogMessage("Install SSL Server Certificate Cancelled"));
        super.onCancel(dialog);
      }

      public void onSubmit(SslCertificateDialog dialog)
      {
        File cf = new File(dialog.getCertFile());
        File kf = new File(dialog.getKeyFile());
        if (!cf.isFile())
        {
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "SSL Certification file was not found, cannot upload");
          return;
        }
        if (!kf.isFile())
        {
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Private Key file was not found, cannot upload");
          return;
        }

        dialog.setVisible(false);
        uploadSslCertificate(cf, kf);
      }
    };
    com.minobex.sp.client.admin.SslCertificateDialog certDialog = new com.minobex.sp.client.admin.SslCertificateDialog(gui.asFrame(), listener);
    certDialog.setVisible(true);
  }

  /**
   * Uploads the certificate and the key into the cfguser home as primary.crt and private.key,
   * sharing one progress monitor, then asks the host to install that pair.
   */
  final void uploadSslCertificate(File certFile, File keyFile)
  {
    if (isBusy())
    {
      gui.addToLog("Unable to install SSL server certificate, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.setHourGlass(true);
    gui.addToLog("Installing SSL server certificate files...");

    final ProgressMonitor progress = new ProgressMonitor(gui.asFrame(), "Uploading File...", "                                  ", 0, 100);
    // The popup only appears for slow transfers: the monitor decides after 50 ms and shows itself
    // if completion is predicted to take over 200 ms.
    progress.setMillisToDecideToPopup(50);
    progress.setMillisToPopup(200);
    progress.setMaximum(101);
    progress.setNote("Connecting...");
    progress.setProgress(0);
    currentTask = new Thread()
    {
      
      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          
          String certRemoteName = TasRemoteAdmin.cfguserHome.toString() + "/primary.crt";
          manager.uploadFile(certFile.getAbsolutePath(), certRemoteName, progress);
          SwingUtilities.invokeAndWait(new LogMessage("SSL Certificate file uploaded"));
          
          String keyRemoteName = TasRemoteAdmin.cfguserHome.toString() + "/private.key";
          manager.uploadFile(keyFile.getAbsolutePath(), keyRemoteName, progress);
          SwingUtilities.invokeAndWait(new LogMessage("SSL Private Key file uploaded"));
          
          // Tell the TAS Server about the uploaded file
          if (!manager.installCertificate(certRemoteName, keyRemoteName))
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Installing SSL server certificate failed"));
            return;
          }
          SwingUtilities.invokeAndWait(new LogMessage("Installed SSL server certificate successfully\nRestart TAS & browsers/clients to activate"));
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception while installing SSL server certificate files: " + ex));
        }
        finally
        {
          // Closed in finally so that a failed upload does not leave the monitor open.
          progress.close();
          gui.setHourGlass(false);
        }        
      }
    };
    currentTask.start();
  }

  /**
   * Shared by logout and heartbeat loss. The timer is stopped here so that no further ticks probe
   * the closed session.
   */
  final void disconnect()
  {
    manager.disconnect();
    gui.logout();
    gui.addToLog("Disconnected from Landslide Manager");
    heartbeatTimer.stop();
  }

  final void showConsole()
  {
    consoleLog.consolePanel.setVisible(true);
  }

  /**
   * Reads the remote output on the calling thread, usually a worker, and builds the text window on
   * the event thread. A null read posts an error and clears the hourglass.
   */
  private void showTasLogs(final ConsoleGui g)
  {
    String results = manager.readTasOutput();

    if (results == null)
    {
      SwingUtilities.invokeLater(new ErrorMessage("Unable to retrieve the TAS logs"));
      SwingUtilities.invokeLater(new LogMessage("Show TAS logs failed"));

      g.setHourGlass(false);

      return;
    }
    final String output = results;

    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        JFrame frame = new JFrame("tasoutput.txt");
        JScrollPane scrollPane = new JScrollPane();
        JTextArea area = new JTextArea();
        area.setText(output);
        area.setEditable(false);
        scrollPane.getViewport().add(area);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(scrollPane);
        scrollPane.setPreferredSize(new Dimension(600, 300));
        frame.pack();
        frame.setLocationRelativeTo(g.asFrame());
        frame.setVisible(true);
        frame.requestFocus();
        frame.toFront();
      }
    });

  }

  /**
   * The task thread is handed to chooseSaveFile, which starts it only after a save location in an
   * existing folder is chosen.
   */
  final void saveDebugLogs()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to retrieve Debug Logs, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.setHourGlass(true);
    gui.addToLog("Saving debug logs...");
    chooseSaveFile(0, new Thread()
    {

      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          if (!manager.saveLogs())
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to save the debug logs"));
            SwingUtilities.invokeAndWait(new LogMessage("Save debug logs Failed"));
            gui.setHourGlass(false);
            return;
          }

          // Appends .zip when it is missing; for example, "logs" becomes "logs.zip".
          if (!saveFilePath.endsWith(".zip"))
            saveFilePath = saveFilePath + ".zip";

          // The host produces a .jar archive, which is saved locally under the chosen .zip name.
          String response = manager.downloadFile("/usr/sms/taslogs.jar", saveFilePath, null);
          if (response != null)
          {
            SwingUtilities.invokeAndWait(new LogMessage("Transfer error, Shift-Alt-L for more details"));
          }
          else
          {
            SwingUtilities.invokeAndWait(new LogMessage("Debug logs saved to '" + saveFilePath + "'"));
          }
          gui.setHourGlass(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception while saving debug logs: " + ex));
          gui.setHourGlass(false);
        }
      }
    });
  }

  /**
   * AdminLogThread is started but not stored in currentTask, so isBusy does not count it.
   */
  final void showAdminLogs()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to retrieve Admin Logs, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.setHourGlass(true);
    gui.addToLog("Displaying admin logs...");


    AdminLogThread thread = new AdminLogThread(this);
    thread.start();
  }

  final void downloadSettings()
  {
    // With custom options, "Continue" is index 0, which equals YES_OPTION, so only Continue
    // proceeds; Cancel or closing the box returns.
    int option = JOptionPane.showOptionDialog(gui.asFrame(),
            "The TAS Settings File should only be edited as directed by support or\n" +
                    "with detailed understanding.  Do not continue unless specific instructions\n" +
                    "were provided or you have read the help and know what you are doing.\n" +
                    "Reminder: The TAS must be restarted for any changes to take effect.",
            "Warning",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE, null,
            new Object[]{"Continue", "Cancel"}, "Cancel");

    if (option != JOptionPane.YES_OPTION)
      return;

    if (isBusy())
    {
      gui.addToLog("Unable to retrieve TAS Settings, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.setHourGlass(true);
    gui.addToLog("Retieving TAS Settings file...");
    currentTask = new Thread()
    {
      public void run()
      {
        String userHome = System.getProperty("user.home");
        // Each download gets a unique local name from the current milliseconds,
        // tas_<address>_<millis>.pro in the .tas folder.
        File tasSettings = new File(userHome + "/.tas/tas_" + fileSafeIpAddress + "_" + System.currentTimeMillis() + ".pro");

        try
        {
          gui.setHourGlass(true);

          String result = manager.downloadFile("/usr/sms/data/settings.pro", tasSettings.getAbsolutePath(), null);
          if (result != null)
          {
            SwingUtilities.invokeAndWait(new LogMessage("Transfer error, Shift-Alt-L for more details"));
          }
          // If the download produced no file, the editor still opens and starts from an empty
          // form.
          if (tasSettings.isFile()) {
            tasSettings.deleteOnExit();
            SwingUtilities.invokeAndWait(new LogMessage("TAS Settings file downloaded from TAS"));
            consoleLog.log("TAS Settings file saved to '" + tasSettings + "'");
          } else {
            SwingUtilities.invokeAndWait(new LogMessage("TAS Settings file not found, starting with new form"));
          }
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception while retrieving TAS settings file: " + ex));
        }
        gui.setHourGlass(false);
        // Cleared before editSettings so that its own busy check passes while this thread is still
        // alive.
        currentTask = null;

        editSettings(tasSettings);
      }
    };
    currentTask.start();
  }

  /**
   * The local copy is marked for deletion at exit, deleted on cancel, and deleted after a
   * successful upload.
   */
  final void editSettings(final File tasSettings)
  {
    tasSettings.deleteOnExit();

    if (isBusy())
    {
      gui.addToLog("Unable to edit TAS Settings, another operation is in progress");
      return;
    }

    if (!checkConnected())
      return;

    SettingsDialog.SettingsEditorListener listener = new SettingsDialog.SettingsEditorListener()
    {

      public void onCancel(SettingsDialog dialog)
      {
        tasSettings.delete();
        SwingUtilities.invokeLater(new LogMessage("Edit Settings Cancelled"));
        super.onCancel(dialog);
      }

      public void onSave(SettingsDialog dialog)
      {
        // A missing or empty file has length 0 and is refused with the dialog left open.
        if (tasSettings.length() == 0)
        {
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Invalid Local File");
          return;
        }

        dialog.setVisible(false);

        installSettings(tasSettings);

        // The reminder appears as soon as installSettings has started its thread, before the
        // upload finishes.
        com.minobex.sp.client.widgets.Dialogs.showMessage(gui.asFrame(), "The TAS must be restarted for any setting changes to take affect", "Restart Reminder");
      }

      public void onLog(String line)
      {
        consoleLog.log(line);
      }

      public void onHelp(String helpPage)
      {
        Boolean secure = com.minobex.sp.client.widgets.Dialogs.askYesNo("Yes for HTTPS, No for HTTP", "HTTPS vs HTTP");
        if (secure == null)
          return;

        // The URL joins the chosen scheme, this console's address and the help page path with
        // slashes.
        String spec = (secure ? "https" : "http") + "://" + ipAddress + "/" + helpPage;
        try
        {
          URL helpUrl = new URL(spec);
          Desktop.getDesktop().browse(helpUrl.toURI());
        }
        catch (Exception urlErr)
        {
          com.minobex.sp.client.widgets.Dialogs.showWarning(gui.asFrame(), "Unable to launch help page: " + spec);
        }
      }
    };
    SettingsDialog dialog = new SettingsDialog(gui.asFrame(), tasSettings, listener);
    dialog.setVisible(true);
  }

  /**
   * Uploads to a temporary file in the host's licenses folder, deletes the local copy, then asks
   * the host to install the settings from that file.
   */
  final void installSettings(File tasSettings)
  {
    if (isBusy())
    {
      gui.addToLog("Unable to install TAS Settings, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;
    gui.setHourGlass(true);
    gui.addToLog("Installing TAS Settings file...");

    final ProgressMonitor progress = new ProgressMonitor(gui.asFrame(), "Uploading File...", "                                  ", 0, 100);
    progress.setMillisToDecideToPopup(50);
    progress.setMillisToPopup(200);
    progress.setMaximum(101);
    progress.setNote("Connecting...");
    progress.setProgress(0);
    currentTask = new Thread()
    {

      public void run()
      {
        try
        {
          gui.setHourGlass(true);
          String tempFile = "/usr/sms/data/licenses/settings.tmp";

          manager.uploadFile(tasSettings.getAbsolutePath(), tempFile, progress);
          SwingUtilities.invokeAndWait(new LogMessage("TAS Settings file uploaded"));
          // The local copy is removed once the upload returns, before the install result is known.
          tasSettings.delete();

          if (!manager.installSettings(tempFile))
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Install settings failed"));
            return;
          }
          SwingUtilities.invokeAndWait(new LogMessage("Installed settings successfully\nRestart TAS & browsers/clients to activate"));
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception while installing TAS settings file: " + ex));
        }
        finally
        {
          progress.close();
          gui.setHourGlass(false);
        }
      }
    };
    currentTask.start();
  }

  /**
   * The display thread is not stored in currentTask, so it does not block other actions.
   */
  final void showTasOutput()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to retrieve TAS Logs, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    gui.setHourGlass(true);
    gui.addToLog("Displaying TAS output log (tasoutput.txt)...");
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          gui.setHourGlass(true);

          showTasLogs(gui);

          SwingUtilities.invokeAndWait(new LogMessage("See popup\n"));

          gui.setHourGlass(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception while showing TAS logs: " + ex));
          gui.setHourGlass(false);
        }
      }
    };
    thread.start();
  }

  /**
   * Builds callbacks that query and change users through the host's radius tool, then shows the
   * users dialog. The callbacks run their remote calls on the thread that invokes them.
   */
  final void manageRadiusUsers()
  {
    if (isBusy())
    {
      gui.addToLog("Unable to retrieve Radius Users, another operation is in progress");
      return;
    }
    if (!checkConnected())
      return;

    com.minobex.sp.client.admin.UsersDialog.UserCallbacks callbacks = new com.minobex.sp.client.admin.UsersDialog.UserCallbacks()
    {

      public void reloadUsers(UsersDialog dialog)
      {
        try
        {
          String response = manager.radiusManage("-q"); // ls-radius-manage -q
          // A reply under 40 characters is treated as a failed query and retried once.
          if (response == null || response.length() < 40)
          {
            SwingUtilities.invokeLater(new LogMessage("ls-radius-manage request failed, trying again"));
            response = manager.radiusManage("-q"); // ls-radius-manage -q
          }

          if (response != null && response.indexOf("Login") >= 0)
          {
            response = response.substring(response.indexOf("Login"));

            String[] lines = response.split("\n"); // Users
            Object[][] usersData = new Object[lines.length - 1][];

            if (lines.length <= 1)
              consoleLog.log("Bad users query: " + response);

            for (int line = 1; line < lines.length; line++)
            {
              // Cells are split on tabs or carriage returns, at most six are kept, and missing
              // cells stay null. Cell 1 is parsed as a boolean in any case; for example,
              // "user1\tTRUE\t3" gives [user1, true, 3, null, null, null].
              String[] cells = lines[line].split("[\\t\\r]");

              usersData[line - 1] = new Object[6];
              int column = 0;
              for (String cell : cells)
              {
                if (cell != null)
                {
                  if (column == 1) // Boolean column
                    usersData[line - 1][column++] = Boolean.parseBoolean(cell);
                  else
                    usersData[line - 1][column++] = cell;
                }
                if (column == 6)
                  break;
              }
            }

            int retries = 0;
            String retryText = "";
            try
            {
              retryText = manager.radiusManage("-l");
              if (retryText == null || retryText.indexOf("failure_threshold = ") < 0)
              {
                String errno = manager.getExitCode();
                consoleLog.log("Radius Retry Count Check returned errno: " + errno);
                retryText = manager.radiusManage("-l");
              }
              if (retryText != null && retryText.indexOf("failure_threshold = ") >= 0)
              {
                // 20 is the length of "failure_threshold = "; for example, "failure_threshold = 5"
                // gives 5. A None value leaves retries at 0, and text after the number makes
                // parseInt throw, which the catch below logs.
                retryText = retryText.substring(retryText.indexOf("failure_threshold = ") + 20).trim();
                if (!retryText.contains("None"))
                  retries = Integer.parseInt(retryText);
              }
              else
              {
                String errno = manager.getExitCode();
                consoleLog.log("Radius Retry Count Check returned errno: " + errno);
              }
            }
            catch (Exception ex)
            {
              consoleLog.log("Retry Threshold Failed to query or parse: " + ex + " : " + retryText);
            }

            consoleLog.log("Radius Users Count: " + usersData.length);

            dialog.loadUsers(retries, usersData);
          }
          else
          {
            String errno = manager.getExitCode();
            consoleLog.log("Radius Query returned errno: " + errno);
          }

        }
        catch (Exception ex)
        {
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Issues loading users" + ex);
        }
      }

      public void setUserEnabled(String user, UsersDialog dialog)
      {
        try
        {
          String output = manager.radiusManage("-u " + user);
          String errno = manager.getExitCode();

          // Success is judged from the exit code text containing "0"; on failure the tool output
          // is shown.
          if (-1 != errno.indexOf("0"))
            com.minobex.sp.client.widgets.Dialogs.showMessage(dialog, "Unlocked " + user, "Unlocked User");
          else
          {
            com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Unable to unlock " + user + "\n" + output);
            consoleLog.log("Issue enabling user, errno: " + errno);
          }
        }
        catch (Exception ex)
        {
          consoleLog.log("Issue enabling user: " + ex);
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Unable to unlock " + user + "\n" + ex);
        }
      }

      public void applyRetries(int retries, UsersDialog dialog)
      {
        try
        {
          String output = manager.radiusManage("-l " + retries);
          String errno = manager.getExitCode();

          if (-1 != errno.indexOf("0"))
            com.minobex.sp.client.widgets.Dialogs.showMessage(dialog, "Updated retries to " + (retries), "Changed");
          else
          {
            com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Unable to set retries to " + retries + "\n" + output);
            consoleLog.log("Issue setting retries, errno: " + errno);
          }
        }
        catch (Exception ex)
        {
          consoleLog.log("Issue setting retries: " + ex);
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Unable to set retries to " + retries + "\n" + ex);
        }
      }

      public void changePassword(String user, String password, UsersDialog dialog)
      {
        try
        {
          // Escape single quotes so the password stays one quoted shell argument
          String quotedPassword = password == null ? null : password.replace("'", "'\\''");
          // Wrapped in single quotes after escaping; for example, it's becomes 'it'\''s' on the
          // command line.
          String output = manager.radiusManage("--chgpwd " + user + " '" + quotedPassword + "'");
          String errno = manager.getExitCode();

          // Both a zero exit code and an output without "ERROR:" are required; a null output
          // counts as failure.
          if (output != null && (-1 != errno.indexOf("0") && !output.contains("ERROR:")))
          {
            // A password change for spcoast also needs a TAS restart.
            if ("spcoast".equals(user))
              com.minobex.sp.client.widgets.Dialogs.showMessage(dialog, "Changed password for " + user + ".\nThe TAS must be restarted to complete the change to spcoast", "Changed");
            else
              com.minobex.sp.client.widgets.Dialogs.showMessage(dialog, "Changed password for " + user, "Changed");
          }
          else
          {
            com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Unable to change password for " + user + "\n" + output);
            consoleLog.log("Issue changing password, errno: " + errno);
          }
        }
        catch (Exception ex)
        {
          consoleLog.log("Issue changing password: " + ex);
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "Unable to change password for " + user + "\n" + ex);
        }
      }
    };

    gui.setHourGlass(true);
    gui.addToLog("Retrieving Radius Users Details (ls-radius-manage -q, ls-radius-manage -l)...");
    UsersDialog usersDialog = new UsersDialog(gui.asFrame(), callbacks);
    // dispose and the hourglass reset follow setVisible directly, so the hourglass stays on for as
    // long as setVisible takes to return.
    usersDialog.setVisible(true);
    usersDialog.dispose();
    gui.setHourGlass(false);
  }

  /**
   * Folders are accepted so that the user can navigate; otherwise only names ending in .zip are
   * shown.
   */
  private static final FileFilter debugLogFilter = new FileFilter()
  {
    public final boolean accept(File pathname)
    {
      if (pathname.isDirectory())
        return true;

      if (pathname.isFile() && pathname.getName().endsWith(".zip"))
        return true;

      return false;
    }

    public final String getDescription()
    {
      return "TAS Debug Logs Archive File (*.zip)";
    }
  };
  /**
   * Folders are accepted so that the user can navigate; otherwise only names ending in .log are
   * shown.
   */
  private static final FileFilter upgradeLogFilter = new FileFilter()
  {
    public final boolean accept(File pathname)
    {
      if (pathname.isDirectory())
        return true;

      if (pathname.isFile() && pathname.getName().endsWith(".log"))
        return true;

      return false;
    }

    public final String getDescription()
    {
      return "TAS Uprade Log File (*.log)";
    }
  };

  /**
   * Type 0 sets up the debug-log archive save and type 1 the upgrade-log save; any other value
   * leaves the chooser as it is.
   */
  private void setupFileChooser(int chooserType)
  {
    if (chooserType == 0)
    {
      fileChooser.setDialogTitle("Save TAS Debug Logs Archive File");
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.addChoosableFileFilter(debugLogFilter);
    }
    else if (1 == chooserType)
    {
      fileChooser.setDialogTitle("Save TAS Upgrade Logs Archive File");
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.addChoosableFileFilter(upgradeLogFilter);
    }
  }

  /**
   * Starts the task only when Save is approved and the chosen file's parent is a folder. Otherwise
   * the hourglass is cleared and the task never runs; a file in a missing folder ends without a
   * log line.
   */
  private void chooseSaveFile(int chooserType, Thread task)
  {
    if (fileChooser == null)
    {
      fileChooser = com.minobex.sp.client.widgets.FileChooser.createChooserWithValidator(gui.asFrame(), com.minobex.sp.client.widgets.FileChooser.defaultValidator);
    }
    setupFileChooser(chooserType);
    if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(gui.asFrame()))
    {
      File f = fileChooser.getSelectedFile();
      if (f.getParentFile().isDirectory())
      {
        saveFilePath = f.getAbsolutePath();
        currentTask = task;
        currentTask.start();
        return;
      }
    }
    else
      gui.addToLog("Cancelled");

    gui.setHourGlass(false);
  }

  /**
   * Reads sshPort from this address's properties file. A missing file, a missing key or an
   * unreadable value all give 22.
   */
  private int loadSshPort()
  {
    if (settingsFile.isFile())
    {

      FileReader fr = null;

      Properties properties = new Properties();

      try
      {
        fr = new FileReader(settingsFile);

        consoleLog.log("Loading SSH Port");
        properties.load(fr);

        // Without a stored sshPort key the default "22" is parsed, giving 22.
        return Integer.parseInt(properties.getProperty("sshPort", "22"));
      }
      catch (Exception e)
      {
        consoleLog.log(com.minobex.sp.ssh.DebugLogger.stackTraceToString(e));
      }
      finally
      {
        try
        {
          if (fr != null)
            fr.close();
        }
        catch (Exception ex)
        {
          consoleLog.log(com.minobex.sp.ssh.DebugLogger.stackTraceToString(ex));
        }
      }
    }

    return 22;
  }

  /**
   * Returns the stored port, or 22 after an error.
   */
  private int saveSshPort(int port)
  {
    // Nothing is written when no settings file exists and the port is the default 22, so default
    // users never get a file.
    if (!settingsFile.isFile() && port == 22)
      return 22;

    consoleLog.log("Saving SSH Port=" + port);


    FileWriter writer = null;

    Properties properties = new Properties();

    try
    {
      writer = new FileWriter(settingsFile);

      properties.load(new FileReader(settingsFile));

      properties.setProperty("sshPort", String.valueOf(port));
      properties.store(writer, "Saved port " + new Date());

      return Integer.parseInt(properties.getProperty("sshPort", "22"));
    }
    catch (Exception e)
    {
      consoleLog.log(com.minobex.sp.ssh.DebugLogger.stackTraceToString(e));
    }
    finally
    {
      try
      {
        if (writer != null)
          writer.close();
      }
      catch (Exception ex)
      {
        consoleLog.log(com.minobex.sp.ssh.DebugLogger.stackTraceToString(ex));
      }
    }

    return 22;
  }

  /**
   * GUI surface that the console drives. Worker threads call setHourGlass and addToLog on it
   * directly in several places.
   */
  interface ConsoleGui
  {
    void addToLog(String msg);

    void setTASrunning();

    void setTASstopped();

    void login(boolean rootLogin, boolean isRadius);

    void logout();

    void shutdown();

    JFrame asFrame();

    String getConsoleText();

    void setHourGlass(boolean on);
    
    void relaunch(String... args);
  }

  /**
   * Message sink for the manager. log writes to the file logger and the communication panel, info
   * posts to the GUI log after filtering _clear markers, and error also logs out the GUI.
   */
  final class AdminLogger extends com.minobex.sp.client.admin.TasRemoteAdmin.CommLog implements com.minobex.sp.client.admin.TasRemoteAdmin.Receiver
  {
    com.minobex.sp.client.admin.CommunicationLogDialog consolePanel;
    private Logger logger;
    private FileHandler fileHandler = null;

    AdminLogger(ConsoleGui gui)
    {
      consolePanel = new CommunicationLogDialog(gui.asFrame());
      consolePanel.pack();
      logger = Logger.getLogger("TAS.comm");
      // For example, address fe80::1 gives fe80--1_AdminConsole.log in the .tas folder, which
      // mkdirs creates if missing.
      String logName = configDir + fileSafeIpAddress + "_AdminConsole.log";
      File f = new File(configDir);
      f.mkdirs();
      try
      {
        logger.setUseParentHandlers(false);  // Don't send output to the console
        logger.setLevel(Level.INFO);
        // One file capped at 50000 bytes, opened in append mode so entries carry over between
        // runs.
        fileHandler = new FileHandler(logName, 50000, 1, true);
        fileHandler.setFormatter(new java.util.logging.Formatter()
        {
          private final String lineSeparator = System.getProperty("line.separator");

          // Writes only the message text and a line separator, with no timestamp or level.
          public final String format(java.util.logging.LogRecord record)
          {
            return record.getMessage() + lineSeparator;
          }
        });
        logger.addHandler(fileHandler);
        // Published straight to the handler, giving each run a blank line and a start banner in
        // the file.
        fileHandler.publish(new java.util.logging.LogRecord(Level.INFO, System.getProperty("line.separator") + "TAS Manager started " + (new java.util.Date())));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public void log(String msg)
    { 
      logger.log(Level.INFO, msg);
      consolePanel.appendLog(msg + "\n");
    }

    public void info(final String message)
    {
      // A short message (under 9 characters) with _clear within its first three characters is
      // dropped and reported with a stack trace instead; for example, "_clear1_" (8 characters,
      // index 0) never reaches the log.
      if (message.contains("_clear") && message.length() < 9 && message.indexOf("_clear") < 3)
      {
      com.minobex.sp.ssh.DebugLogger.getInstance().severeProd("Found _clear_: " + message + ":\n" + com.minobex.sp.ssh.DebugLogger.formatStackTrace(Thread.currentThread().getStackTrace()));
      return;
      }

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (message.contains("_clear"))
          { // Replaces instances of _clear markers which appear within the console output
            com.minobex.sp.ssh.DebugLogger.getInstance().severeProd("Replacing Clears: " + message);
            // In longer messages each _clear<digit>_ marker becomes an ellipsis line; for example,
            // "a_clear2_b" is shown as "a\n...\nb".
            String sanitized = message.replaceAll("_clear[0-9]_", "\n...\n");
            gui.addToLog(sanitized);
          }
          else
          {
            gui.addToLog(message);
          }
        }
      });
    }

    /**
     * Prints the current stack to stderr, logs the error with a "Logged Out" note, then logs out
     * the GUI on the event thread.
     */
    public void error(String error)
    {
      Thread.dumpStack();

      info(error + "\nLogged Out");
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          gui.logout();
        }
      });
    }
  }

  /**
   * Posted from worker threads to append one line to the GUI log on the event thread.
   */
  final class LogMessage implements Runnable
  {
    private TasConsole owner = TasConsole.this;
    private final String msg;

    LogMessage(String message)
    {
      msg = message;
    }

    public final void run()
    {
      owner.gui.addToLog(msg);
    }
  }

  /**
   * Posted from worker threads to switch the status display between running and stopped.
   */
  final class TasStatusUpdate implements Runnable
  {
    private TasConsole owner = TasConsole.this;
    private final boolean running;

    TasStatusUpdate(boolean run)
    {
      running = run;
    }

    public final void run()
    {
      if (running)
        owner.gui.setTASrunning();
      else
        owner.gui.setTASstopped();
    }
  }

  /**
   * The one-argument form shows a plain dialog without a title, so its ERROR type is never used;
   * only the titled form passes msgType.
   */
  final class MessageDialogTask implements Runnable
  {
    private TasConsole owner = TasConsole.this;
    private final String msg;
    private final String title;
    private final int msgType;

    MessageDialogTask(String message)
    {
      msg = message;
      title = null;
      msgType = JOptionPane.ERROR_MESSAGE;
    }

    MessageDialogTask(String message, String title, int type)
    {
      msg = message;
      this.title = title;
      this.msgType = type;
    }

    public final void run()
    {
      if (title == null)
        JOptionPane.showMessageDialog(owner.gui.asFrame(), msg);
      else
        JOptionPane.showMessageDialog(owner.gui.asFrame(), msg, title, msgType);

      owner.gui.addToLog(msg);
    }
  }

  /**
   * Shows an error dialog and echoes the same text to the GUI log.
   */
  final class ErrorMessage implements Runnable
  {
    private TasConsole owner = TasConsole.this;
    private final String msg;

    ErrorMessage(String message)
    {
      msg = message;
    }

    public final void run()
    {
      com.minobex.sp.client.widgets.Dialogs.showError(owner.gui.asFrame(), msg);
      owner.gui.addToLog(msg);
    }
  }

  /**
   * Sets the bar's text before its value; it is meant to be posted to the event thread.
   */
  final class ProgressUpdater implements Runnable
  {
    private final JProgressBar progressBar;
    private final int progressValue;
    private final String progressText;

    ProgressUpdater(JProgressBar progress, String progressText, int progressValue)
    {
      this.progressBar = progress;
      this.progressText = progressText;
      this.progressValue = progressValue;
    }

    public final void run()
    {
      progressBar.setString(progressText);
      progressBar.setValue(progressValue);
    }
  }

  /**
   * Deletes the chosen files one by one and then refreshes the dialog's list. The progress maximum
   * is the file count plus 2, so the monitor never auto-closes: for 3 files the steps are 1, 2, 3,
   * then 4 during the refresh, against a maximum of 5.
   */
  final class DeleteFilesThread extends Thread
  {
    private TasConsole owner = TasConsole.this;
    private com.minobex.sp.client.admin.TasRemoteAdmin.FileType remoteDir;
    final com.minobex.sp.client.admin.UploadDialogBase dialog;
    final String[] fileNames;
    final ProgressMonitor progress;

    DeleteFilesThread(com.minobex.sp.client.admin.TasRemoteAdmin.FileType remoteDir, com.minobex.sp.client.admin.UploadDialogBase d, String[] filesToDelete)
    {
      dialog = d;
      fileNames = filesToDelete;
      this.remoteDir = remoteDir;
      progress = new ProgressMonitor(dialog, "Deleting Files...", "                                  ", 0, 100);
      progress.setMillisToDecideToPopup(0);
      progress.setMillisToPopup(10);
      progress.setMaximum(fileNames.length + 2);
      progress.setNote("Deleting Files...");
      progress.setProgress(0);
      d.setBusy(true);
    }

    public void run()
    {
      try
      {

        for (int index = 0; index < fileNames.length; index++)
        {
          final int current = index;
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              progress.setProgress(current + 1);
              progress.setNote("Deleting " + fileNames[current]);
            }
          });
          // The first failing delete ends the loop, and finally still refreshes the list.
          owner.manager.deleteFile(remoteDir.getDir(), fileNames[index]);
        }
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during file delete: " + ex));
      }
      finally
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            progress.setProgress(fileNames.length + 1);
            progress.setNote("Refreshing list");
          }
        });
        // listFiles runs on this worker; a null list leaves the dialog's previous entries.
        final List list = owner.manager.listFiles(remoteDir);
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            dialog.setBusy(false);
            progress.close();
            if (list != null)
              dialog.setFiles(list);
          }
        });
      }
    }
  }

  /**
   * Uploads a local file into the file type's remote folder under the same name. Afterwards it
   * refreshes the list on the event thread and shows any non-null upload response as a message.
   */
  final class UploadThread extends Thread
  {
    final com.minobex.sp.client.admin.UploadDialogBase dialog;
    final com.minobex.sp.client.admin.TasRemoteAdmin.FileType remoteDir;
    private File localFile;
    final ProgressMonitor progress;

    UploadThread(com.minobex.sp.client.admin.TasRemoteAdmin.FileType remoteDir, com.minobex.sp.client.admin.UploadDialogBase d, File localFile)
    {
      dialog = d;
      this.localFile = localFile;
      this.remoteDir = remoteDir;
      progress = new ProgressMonitor(dialog, "Uploading File...", "                                  ", 0, 100);
      progress.setMillisToDecideToPopup(0);
      progress.setMillisToPopup(10);
      progress.setMaximum(101);
      progress.setNote("Connecting...");
      progress.setProgress(0);
      d.setBusy(true);
    }

    public void run()
    {
      try
      {
        dialog.setBusy(true);
        SwingUtilities.invokeLater(new TasRemoteAdmin.ProgressUpdate(1, "Connecting...", progress));
        // A non-null response is a message to show the user after the refresh.
        final String response = manager.uploadFile(localFile.getAbsolutePath(), remoteDir.getDir() + "/" + localFile.getName(), progress);
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            dialog.setFiles(manager.listFiles(remoteDir));
            progress.close();
            dialog.setBusy(false);
            if (response != null)
              javax.swing.JOptionPane.showMessageDialog(dialog, response);
          }
        });
      }
      catch (Exception ex)
      {
        SwingUtilities.invokeLater(new LogMessage("Exception during file upload: " + ex));
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            progress.close();
            dialog.setBusy(false);
          }
        });
      }
    }
  }

  final String getTasVersion()
  {
    try
    {
      Class productConstantsClass = Class.forName("com.minobex.sp.product.ProductConstants");
      Field tasMajorFld = productConstantsClass.getField("MAJOR_VER");
      Field tasMinorFld = productConstantsClass.getField("MINOR_VER");
      Field tasMaintenanceFld = productConstantsClass.getField("MAINTENANCE_VER");

      String version;
      version = tasMajorFld.getInt(null) + "";
      version += "." + tasMinorFld.getInt(null);
      version += "." + tasMaintenanceFld.getInt(null);

      String build = com.minobex.sp.ssh.BuildInfo.readBuildVersion(this.getClass().getClassLoader(), "com/minobex/sp/product/BuildVersion.txt");
      version += "." + build;

      return version;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "Indeterminate";
  }

  /**
   * Offers the log only when the start output contains "Upgrading Existing version:". The download
   * is posted to the event thread because the callers are worker threads.
   */
  final void offerDbUpgradeLog(String tasoutputText)
  {
    if (tasoutputText == null || -1 == tasoutputText.indexOf("Upgrading Existing version:"))
      return;

    int choice = JOptionPane.showConfirmDialog(gui.asFrame(), "The tasoutput.txt file indicates that a database upgrade occurred\n" +
            "If there were any upgrade warnings/errors, you may want to view dbUpgrade.log\n" +
            "Do you want to download the dbUpgrade.log?",
            "Upgrade Indicated", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (choice == JOptionPane.YES_OPTION)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          downloadUpgradeLog();
        }
      });
    }
  }

  /**
   * Runs saveLogs on the host first, and a failure aborts. Then it saves dbUpgrade.log to the
   * chosen path, appending .log when that suffix is missing.
   */
  final void downloadUpgradeLog()
  {
    if (!checkConnected())
      return;
    gui.setHourGlass(true);
    gui.addToLog("Downloaded upgrade log...");
    chooseSaveFile(1, new Thread()
    {

      public void run()
      {
        try
        {
          gui.setHourGlass(true);

          if (!manager.saveLogs())
          {
            SwingUtilities.invokeAndWait(new ErrorMessage("Unable to save the upgrade log"));
            SwingUtilities.invokeAndWait(new LogMessage("Save upgrade log failed"));
            gui.setHourGlass(false);
            return;
          }

          if (!saveFilePath.endsWith(".log"))
            saveFilePath = saveFilePath + ".log";

          String response = manager.downloadFile("/usr/sms/data/dbUpgrade.log", saveFilePath, null);
          if (response != null)
            SwingUtilities.invokeAndWait(new LogMessage("Transfer error, Shift-Alt-L for more details"));
          else
            SwingUtilities.invokeAndWait(new LogMessage("Upgrade log saved to '" + saveFilePath + "'"));

          gui.setHourGlass(false);
        }
        catch (Exception ex)
        {
          SwingUtilities.invokeLater(new LogMessage("Exception while saving upgrade log: " + ex));
          gui.setHourGlass(false);
        }
      }
    });
  }

  /**
   * The connection is checked before the busy state here. The remove and install callbacks run
   * their remote calls on the calling thread, turn a null reply or "ERROR:" text into an
   * IOException shown to the user, and refresh the enabled keys on success.
   */
  final void manageHtmlMessages()
  {
    if (!checkConnected())
      return;

    if (isBusy())
    {
      gui.addToLog("Unable to Manage Html Message, another operation is in progress");
      return;
    }

    HomepageDialog.HomepageListener listener = new HomepageDialog.HomepageListener()
    {
      public void removeFile(HomepageDialog dialog, String position)
      {

        gui.setHourGlass(true);

        try
        {
          String response = manager.removeHtmlMessage(position);
          
          if (response == null)
          {
            throw new IOException("Unable to delete html message on position: " + position);
          }          
          else if (response.indexOf("ERROR:") != -1)
          {
            // The marker is stripped from the shown text; for example, "ERROR: bad slot" is shown
            // as " bad slot".
            throw new IOException(response.replace("ERROR:", ""));
          }    
          else
          {
            gui.addToLog("Html Message on position: " + position  + ", has been deleted");
          }
          
          String enableKeys = null;
          
          try 
          {
            enableKeys = manager.getHtmlMessageInfo();
            
            if (enableKeys == null) // Executed but no response
              throw new IOException();
          }
          catch (IOException ex)
          {
            gui.addToLog("Unable to get info of installed html message");
            // Unreadable info falls back to an empty key list so the dialog can still be updated.
            enableKeys = "";
          }
          
          dialog.setEnabledKeys(enableKeys);
        }
        catch (IOException ex)
        {
          gui.addToLog("Html Message on position: " + position  + ", deletion failed");
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, ex.getMessage());
        }
        finally 
        {
          gui.setHourGlass(false);
        }
      }

      public void uploadFile(HomepageDialog dialog, String fileName)
      {
        gui.setHourGlass(true);
        
        File f = new File(fileName);
        if (f.isFile())
        {
          // Upload goes through UploadThread, which refreshes the dialog's html message file list
          // when it finishes.
          currentTask = new UploadThread(TasRemoteAdmin.htmlMessageFileType, dialog, f);
          currentTask.start();
        }
        else
        {
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, "File was not found, cannot upload");
        }
        gui.setHourGlass(false);
      }

      public void installFile(HomepageDialog dialog, String position, String fileName)
      {
        gui.setHourGlass(true);
        
        try
        {
          String response = manager.installHtmlMessage(position, fileName);
          
          if (response == null)
          {
            throw new IOException("Unable to install html message on position: " + position);
          }          
          else if (response.indexOf("ERROR:") != -1)
          {
            throw new IOException(response.replace("ERROR:", ""));
          }    
          else
          {
            gui.addToLog("Html Message on position: " + position  + ", has been installed");
          }
          
          String enableKeys = null;
          
          try 
          {
            enableKeys = manager.getHtmlMessageInfo();
            
            if (enableKeys == null) // Executed but no response
              throw new IOException();
          }
          catch (IOException ex)
          {
            gui.addToLog("Unable to get info of installed html message");
            enableKeys = "";
          }
          
          dialog.setEnabledKeys(enableKeys);
        }
        catch (IOException ex)
        {
          gui.addToLog("Html Message on position: " + position  + ", install failed, reason: " + ex.getMessage());
          com.minobex.sp.client.widgets.Dialogs.showError(dialog, ex.getMessage());
        }        
        finally 
        {
          gui.setHourGlass(false);
        }
      }

      public void deleteFiles(HomepageDialog dialog, String[] fileNames)
      {
        gui.setHourGlass(true);
        
        if (isBusy())
        {
          gui.addToLog("Unable to delete, another operation is in progress");
          return;
        }
        dialog.setBusy(true);
        currentTask = new DeleteFilesThread(TasRemoteAdmin.htmlMessageFileType, dialog, fileNames);
        currentTask.start();

        
        gui.setHourGlass(false);
      }

      public void hideDialog(HomepageDialog dialog)
      {
        HomepageDialog.HomepageListener.super.hideDialog(dialog);
        
        gui.setHourGlass(false);
      }
    };

    // The dialog is built and filled on the event thread, and getHtmlMessageInfo and listFiles
    // also run there.
    SwingUtilities.invokeLater(
            ()->
            {
              HomepageDialog homepageDialog = new HomepageDialog(gui.asFrame(), listener);
              
              gui.setHourGlass(true);
              
              String enableKeys = null;
          
              try 
              {
                enableKeys = manager.getHtmlMessageInfo();

                if (enableKeys == null) // Executed but no response
                  throw new IOException();
              }
              catch (IOException ex)
              {
                gui.addToLog("Unable to get info of installed html message");
                enableKeys = "";
              }

              homepageDialog.setEnabledKeys(enableKeys);
              homepageDialog.setFiles(manager.listFiles(TasRemoteAdmin.htmlMessageFileType));
              homepageDialog.setVisible(true);
              
              gui.setHourGlass(false);
            });
  }  
}
