/*
 * Runs the Swing window of a TAS manager console: a menu bar, a read-only scrolling text log and a
 * status bar, with every menu choice forwarded to a TasConsole controller. The controller reports
 * state back through the TasConsole.ConsoleGui callbacks implemented here: login, logout, running
 * or stopped, the hourglass, log lines, shutdown and relaunch. main works out the TAS address from
 * the arguments, a standalone setup, JNLP properties or the Web Start code base. It then starts
 * DebugLogger, sizes and shows the frame, and can trigger a login straight away. relaunch restarts
 * the console by locating a javaws launcher and running it with a tasmanager.cgi URL built from
 * the code base. The static Standalone flag, set only by main, changes relaunch into a message and
 * exit.
 */
package com.minobex.sp.client.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.minobex.sp.client.setup.TasSetup;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.ssh.DebugLogger;

/**
 * The frame is the ActionListener of every menu item it builds, so actionPerformed must tell the
 * items apart by comparing the event source with each field.
 */
class AdminFrame extends JFrame implements TasConsole.ConsoleGui, ActionListener
{
    /**
     * Set to true only by main, when it was started with no arguments and took the address from
     * TasSetup; relaunch then shows STANDALONE_RESTART and exits instead of trying Web Start.
     */
    private static boolean Standalone = false;
    
    /**
     * Shown by relaunch just before it exits in standalone mode.
     */
    private static final String STANDALONE_RESTART = "To complete the upgrade you should go to the homepage and download the updated\nStandalone TAS Manager Console jar file to replace the one currently installed.\nThen use it to install any newer license if needed and start the TAS.";
    /**
     * Shown when an automatic restart attempt fails: after the first exec fails, and again if the
     * browser fallback also fails.
     */
    private static final String AUTO_RESTART_FAILED =
            "Java Web Start is not configured properly for automatic restart,\n you will have to finish the upgrade manually\n" +
            "Just close and restart TAS Manager Console and\n" +
            "install license (if needed) and start the TAS";

    /**
     * Address passed to TasConsole and shown in the title; the constructor never leaves it null,
     * because a null argument throws and an argument shorter than two characters is replaced.
     */
    private final String tasIP;

    /**
     * Receives every menu action and calls back into this frame through the ConsoleGui methods
     * below.
     */
    private final TasConsole controller;

    /**
     * The log view: read-only, filled by addToLog, returned whole by getConsoleText and emptied by
     * clearLog.
     */
    private final JTextArea jTextArea1 = new JTextArea();
    private final JMenuBar jMenuBar1 = new JMenuBar();
    private final BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Holds either jMenuItemLogin or jMenuItemLogout at index 0; login and logout swap the two.
     */
    private final JMenu jMenuLogin = new JMenu();
    private final JMenuItem jMenuItemLogin = new JMenuItem();
    private final JMenuItem jMenuItemStart = new JMenuItem();
    private final JMenuItem jMenuItemStop = new JMenuItem();
    private final JMenuItem jMenuItemRestart = new JMenuItem();
    private final JMenuItem jMenuItemBackup = new JMenuItem();
    private final JMenuItem jMenuItemRestore = new JMenuItem();
    private final JMenuItem jMenuItemLicense = new JMenuItem();
    private final JMenuItem jMenuItemCleanup = new JMenuItem();
    private final JMenuItem jMenuItemSettings = new JMenuItem();
    private final JMenuItem jMenuItemShowLicense = new JMenuItem();
    /**
     * Not added to any menu by jbInit; only login inserts it.
     */
    private final JMenuItem jMenuItemLogout = new JMenuItem();
    private final JScrollPane jScrollPane1 = new JScrollPane();
    private final JMenuItem jMenuItemClose = new JMenuItem();
    private final JPanel statusBarPane = new JPanel();
    private final JLabel statusMsg1 = new JLabel();
    /**
     * Taken from the scroll pane once at construction; addToLog reads its value and extent to
     * decide whether to keep following the end of the log.
     */
    private final JScrollBar vertical = jScrollPane1.getVerticalScrollBar();

    /**
     * The Run, System and Results Dashboard menus are disabled by the constructor and enabled only
     * by login.
     */
    private final JMenu jMenuRun = new JMenu();
    private final JMenu jMenuSystem = new JMenu();
    private final JMenu jMenuDashboard = new JMenu();
    private final JMenuItem jMenuItemUpgrade = new JMenuItem();
    private final JMenuItem jMenuItemKill = new JMenuItem();
    private final JMenuItem jMenuItemReboot = new JMenuItem();
    private final JMenuItem jMenuItemRefresh = new JMenuItem();
    private final JMenuItem jMenuItemCfguser = new JMenuItem();
    private final JMenuItem jMenuItemMySqlTAS = new JMenuItem();
    private final JMenuItem jMenuItemMySqlRoot = new JMenuItem();
    private final JMenuItem jMenuItemLogs = new JMenuItem();
    private final JMenuItem jMenuItemAdminLogs = new JMenuItem();
    private final JMenuItem jMenuItemNtpStatus = new JMenuItem();
    private final JMenuItem jMenuItemNtpResync = new JMenuItem();
    private final JMenuItem jMenuItemScheduledBackup = new JMenuItem();

    private final JMenuItem jMenuItemDashboardStart = new JMenuItem();
    private final JMenuItem jMenuItemDashboardStop = new JMenuItem();
    private final JMenuItem jMenuItemDashboardRestart = new JMenuItem();
    private final JMenuItem jMenuItemDashboardCheck = new JMenuItem();

    private final JMenuItem jMenuItemCertificateInstall = new JMenuItem();
    private final JMenuItem jMenuItemCertificateRestore = new JMenuItem();
    private final JMenuItem jMenuItemDeleteNagiosTsEntries = new JMenuItem();
    private final JMenuItem jMenuItemTasOutputLog = new JMenuItem();
    private final JMenuItem jMenuItemRadius = new JMenuItem();
    private final JMenuItem jMenuItemAdminHtmlMsg = new JMenuItem();

    /**
     * Builds the GUI before the address is settled, so the menus exist when the controller is
     * created; a null address throws NullPointerException at once.
     */
    public AdminFrame(String tasIP)
    {
        if (tasIP == null)
        {
            throw new NullPointerException("ip is null");
        }

        try
        {
            // An exception from jbInit or from disabling the menus is only printed, and
            // construction carries on.
            jbInit();
            jMenuRun.setEnabled(false);
            jMenuSystem.setEnabled(false);
            jMenuDashboard.setEnabled(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Any address shorter than two characters, such as "" or "x", is replaced by the local
            // host's address; if that lookup throws, the loopback address is used instead.
            if (tasIP.length() < 2)
            {
                tasIP = InetAddress.getLocalHost().getHostAddress();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            tasIP = "127.0.0.1";
        }
        this.tasIP = tasIP;

        // The controller gets this frame as its GUI, so it can call login, addToLog and the other
        // callbacks on fields already built by jbInit.
        controller = new TasConsole(this.tasIP, this);

        // Replaces the generic title set in jbInit with one naming the resolved address.
        this.setTitle("TAS(" + tasIP + ") Manager Console");

        // Handle this window close event generated by the window manager
        this.addWindowListener(
            new WindowAdapter()
            {
                // jbInit sets DO_NOTHING_ON_CLOSE, so the window manager's close button only
                // reaches this call; the window stays open unless exitConsole ends it.
                @Override
                public final void windowClosing(WindowEvent e)
                {
                    controller.exitConsole();
                }
            });

        // Hidden Alt+Shift+L shortcut that works anywhere in the window and calls
        // controller.showConsole.
        AbstractAction telnetLogAction = new AbstractAction()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                controller.showConsole();
            }
        };
        // The input map and the action map are linked only by the key "telnet log"; both lines
        // must use the same string or the shortcut does nothing.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt shift L"), "telnet log");
        this.getRootPane().getActionMap().put("telnet log", telnetLogAction);
    }

    /**
     * Build our GUI objects
     */
    private void jbInit() throws Exception {
        // The placeholder text stays in the log until main calls clearLog after the frame is
        // shown.
        jTextArea1.setEditable(false);
        jTextArea1.setText("jTextArea1");
        this.getContentPane().setLayout(borderLayout1);
        // Swing ignores the close button; the WindowAdapter added in the constructor handles it
        // instead.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setJMenuBar(jMenuBar1);
        this.setTitle("TAS Manager Console");
        jMenuLogin.setText("Login");
        // Each item registers this frame as its listener, so a new item must also get a branch in
        // actionPerformed or clicking it does nothing.
        jMenuItemLogin.setText("Login"); jMenuItemLogin.addActionListener(this);
        // Items that act on the TAS start disabled; login, setTASrunning and setTASstopped enable
        // them later.
        jMenuItemStart.setEnabled(false); jMenuItemStart.setText("Start"); jMenuItemStart.addActionListener(this);
        jMenuItemStop.setEnabled(false); jMenuItemStop.setText("Stop"); jMenuItemStop.addActionListener(this);
        jMenuItemRestart.setEnabled(false); jMenuItemRestart.setText("Restart"); jMenuItemRestart.addActionListener(this);
        jMenuItemBackup.setEnabled(false); jMenuItemBackup.setText("Backup"); jMenuItemBackup.addActionListener(this);
        jMenuItemRestore.setEnabled(false); jMenuItemRestore.setText("Restore"); jMenuItemRestore.addActionListener(this);
        jMenuItemLicense.setEnabled(false); jMenuItemLicense.setText("Install License"); jMenuItemLicense.addActionListener(this);
        jMenuItemCleanup.setEnabled(false); jMenuItemCleanup.setText("File Cleanup"); jMenuItemCleanup.addActionListener(this);
        jMenuItemSettings.setEnabled(false); jMenuItemSettings.setText("Edit Settings"); jMenuItemSettings.addActionListener(this);
        jMenuItemShowLicense.setEnabled(false); jMenuItemShowLicense.setText("Show License Info"); jMenuItemShowLicense.addActionListener(this);
        jMenuItemShowLicense.setToolTipText("Retrieve the currently installed license file metadata/details");
        jMenuItemCertificateInstall.setEnabled(false); jMenuItemCertificateInstall.setText("Install SSL Server Certificate"); jMenuItemCertificateInstall.addActionListener(this);
        jMenuItemCertificateRestore.setEnabled(false); jMenuItemCertificateRestore.setText("Restore Default Server Certificate"); jMenuItemCertificateRestore.addActionListener(this);
        jMenuItemScheduledBackup.setEnabled(false); jMenuItemScheduledBackup.setText("Scheduled Backup"); jMenuItemScheduledBackup.addActionListener(this);
        jMenuItemDeleteNagiosTsEntries.setEnabled(false); jMenuItemDeleteNagiosTsEntries.setText("Delete All Nagios TS Entries"); jMenuItemDeleteNagiosTsEntries.addActionListener(this);
        // Logout and Close are always enabled; only Close is placed in a menu here.
        jMenuItemLogout.setText("Logout"); jMenuItemLogout.addActionListener(this);
        jMenuItemClose.setText("Close"); jMenuItemClose.addActionListener(this);

        jMenuRun.setText("Run");
        jMenuSystem.setText("System");
        jMenuDashboard.setText("Results Dashboard");

        jMenuItemUpgrade.setEnabled(false); jMenuItemUpgrade.setText("Upgrade"); jMenuItemUpgrade.addActionListener(this);
        jMenuItemKill.setEnabled(false); jMenuItemKill.setText("Terminate"); jMenuItemKill.addActionListener(this);
        jMenuItemReboot.setEnabled(false); jMenuItemReboot.setText("Reboot"); jMenuItemReboot.addActionListener(this);
        jMenuItemRefresh.setText("Refresh"); jMenuItemRefresh.addActionListener(this);
        jMenuItemCfguser.setText("Change cfguser Password"); jMenuItemCfguser.addActionListener(this);
        // Disabled and hidden at first; login shows it only when the login is not a Radius login.
        jMenuItemCfguser.setEnabled(false);
        jMenuItemCfguser.setVisible(false);
        // Both MySql items are hidden; their enabled state still follows the TAS state in login,
        // setTASrunning and setTASstopped.
        jMenuItemMySqlTAS.setText("MySql TAS"); jMenuItemMySqlTAS.addActionListener(this);
        jMenuItemMySqlTAS.setVisible(false);
        jMenuItemMySqlRoot.setText("MySql root"); jMenuItemMySqlRoot.addActionListener(this);
        jMenuItemMySqlRoot.setVisible(false);
        jMenuItemLogs.setText("Get Debug Logs"); jMenuItemLogs.addActionListener(this);
        jMenuItemAdminLogs.setText("Show Admin Log"); jMenuItemAdminLogs.addActionListener(this);
        jMenuItemAdminLogs.setToolTipText("Retrieve the /usr/sms/data/admin.log, logs of backups, restores, upgrades, license installs");
        jMenuItemNtpStatus.setText("NTP Status");
        jMenuItemNtpStatus.addActionListener(this);
        jMenuItemNtpResync.setText("NTP Resync");
        jMenuItemNtpResync.addActionListener(this);

        // The dashboard items are created enabled, but their menu is disabled until login.
        jMenuItemDashboardStart.setText("Start"); jMenuItemDashboardStart.addActionListener(this); jMenuItemDashboardStart.setToolTipText("Start the Results Dashboard service");
        jMenuItemDashboardStop.setText("Stop"); jMenuItemDashboardStop.addActionListener(this); jMenuItemDashboardStop.setToolTipText("Stop the Results Dashboard service");
        jMenuItemDashboardRestart.setText("Restart"); jMenuItemDashboardRestart.addActionListener(this); jMenuItemDashboardRestart.setToolTipText("Restart the Results Dashboard service");
        jMenuItemDashboardCheck.setText("Check"); jMenuItemDashboardCheck.addActionListener(this); jMenuItemDashboardCheck.setToolTipText("Check the status of the Results Dashboard service");

        jMenuItemTasOutputLog.setText("Show TAS Output Log"); jMenuItemTasOutputLog.addActionListener(this);
        jMenuItemTasOutputLog.setToolTipText("Retrieve the /usr/sms/data/tasoutput.txt log, containing TAS startup and shutdown messages");

        jMenuItemRadius.setText("Manage Radius Users"); jMenuItemRadius.addActionListener(this);
        jMenuItemRadius.setToolTipText("Manage the Radius passwords for users");
        // Stays disabled and hidden until login reports a Radius login.
        jMenuItemRadius.setEnabled(false);
        jMenuItemRadius.setVisible(false);

        jMenuItemAdminHtmlMsg.setText("Manage Homepage");
        jMenuItemAdminHtmlMsg.addActionListener(this);
        jMenuItemAdminHtmlMsg.setToolTipText("Manage the Html Message displayed on Home Page");

        // The log goes in the centre through the scroll pane's viewport, and the status bar goes
        // in the south.
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTextArea1, null);
        // The menu bar order is Login, Run, System, Results Dashboard.
        jMenuBar1.add(jMenuLogin);
        jMenuBar1.add(jMenuRun);
        jMenuBar1.add(jMenuSystem);
        jMenuBar1.add(jMenuDashboard);
        // Login sits at index 0 because login and logout insert their replacement item at that
        // index.
        jMenuLogin.add(jMenuItemLogin);
        jMenuLogin.addSeparator();
        jMenuLogin.add(jMenuItemCfguser);
        jMenuLogin.add(jMenuItemRadius);
        jMenuLogin.addSeparator();
        jMenuLogin.add(jMenuItemClose);

        // Switched between "Not Logged In" and "Logged in" by logout and login.
        statusMsg1.setText("Not Logged In");
        statusBarPane.setName("StatusBarPane");
        statusBarPane.setLayout(new BorderLayout());
        statusBarPane.setBackground(Color.lightGray);
        statusBarPane.setVisible(true);
        statusBarPane.add(statusMsg1, BorderLayout.WEST);
        this.getContentPane().add(statusBarPane,  BorderLayout.SOUTH);

        jMenuRun.add(jMenuItemStart);
        jMenuRun.add(jMenuItemStop);
        jMenuRun.add(jMenuItemRestart);
        jMenuRun.addSeparator();
        jMenuRun.add(jMenuItemKill);
        jMenuRun.addSeparator();
        jMenuRun.add(jMenuItemReboot);
        jMenuRun.addSeparator();
        jMenuRun.add(jMenuItemRefresh);

        jMenuSystem.add(jMenuItemRestore);
        jMenuSystem.add(jMenuItemBackup);
        jMenuSystem.add(jMenuItemScheduledBackup);
        jMenuSystem.add(jMenuItemUpgrade);
        jMenuSystem.add(jMenuItemLicense);
        jMenuSystem.add(jMenuItemCleanup);
        jMenuSystem.add(jMenuItemSettings);

        jMenuSystem.addSeparator();
        jMenuSystem.add(jMenuItemCertificateInstall);
        jMenuSystem.add(jMenuItemCertificateRestore);
        jMenuSystem.addSeparator();
        jMenuSystem.add(jMenuItemShowLicense);
        jMenuSystem.add(jMenuItemLogs);
        jMenuSystem.add(jMenuItemAdminLogs);
        jMenuSystem.add(jMenuItemTasOutputLog);
        jMenuSystem.addSeparator();
        jMenuSystem.add(jMenuItemNtpStatus);
        jMenuSystem.add(jMenuItemNtpResync);
        jMenuSystem.addSeparator();
        jMenuSystem.add(jMenuItemDeleteNagiosTsEntries);
        jMenuSystem.addSeparator();
        jMenuSystem.add(jMenuItemAdminHtmlMsg);

        jMenuDashboard.add(jMenuItemDashboardStart);
        jMenuDashboard.add(jMenuItemDashboardStop);
        jMenuDashboard.add(jMenuItemDashboardRestart);
        jMenuDashboard.addSeparator();
        jMenuDashboard.add(jMenuItemDashboardCheck);
    }

    /**
     * Dispatches by reference equality down an if/else chain: the first matching item wins and an
     * unknown source is ignored. Terminate and Reboot go through confirmation helpers and Close
     * goes through close_actionPerformed; every other item calls one controller method directly.
     * For example, Show License Info calls runAdminTask and File Cleanup calls showProgressDialog.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == jMenuItemLogin)   { controller.promptForLogin(false, false);    } else
        if (source == jMenuItemStart)   { controller.startTas();                    } else
        if (source == jMenuItemStop)    { controller.stopTas();                     } else
        if (source == jMenuItemRestart) { controller.restartTas();                  } else
        if (source == jMenuItemBackup)  { controller.showBackupDialog();            } else
        if (source == jMenuItemRestore) { controller.showBackupBrowser();           } else
        if (source == jMenuItemLicense) { controller.showLicenseDialog();           } else
        if (source == jMenuItemCleanup) { controller.showProgressDialog();          } else
        if (source == jMenuItemSettings) { controller.downloadSettings();           } else
        if (source == jMenuItemShowLicense) { controller.runAdminTask();            } else
        if (source == jMenuItemScheduledBackup) { controller.showScheduledBackup(); } else
        if (source == jMenuItemLogout)  { controller.disconnect();                  } else
        if (source == jMenuItemClose)   { close_actionPerformed(e);                 } else

        if (source == jMenuItemUpgrade) { controller.startUpgrade(); } else
        if (source == jMenuItemKill)    { kill_actionPerformed(e); } else
        if (source == jMenuItemReboot)  { reboot_actionPerformed(e); } else
        if (source == jMenuItemRefresh) { controller.refreshStatus();  } else
        if (source == jMenuItemCfguser) { controller.showChangePassword("cfguser"); } else
        if (source == jMenuItemMySqlTAS) { controller.showChangePassword("MySql tas"); } else
        if (source == jMenuItemMySqlRoot) { controller.showChangePassword("MySql root"); } else
        if (source == jMenuItemLogs) { controller.saveDebugLogs(); } else
        if (source == jMenuItemAdminLogs) { controller.showAdminLogs(); } else
        if (source == jMenuItemNtpStatus) { controller.checkNtpStatus();  } else
        if (source == jMenuItemNtpResync) { controller.resyncNtp();  } else
        if (source == jMenuItemDashboardStart) { controller.startDashboard(); } else
        if (source == jMenuItemDashboardStop) { controller.stopDashboard(); } else
        if (source == jMenuItemDashboardRestart) { controller.restartDashboard(); } else
        if (source == jMenuItemDashboardCheck) { controller.checkDashboard(); } else
        if (source == jMenuItemCertificateInstall) { controller.showSslInstall();  } else
        if (source == jMenuItemCertificateRestore) { controller.restoreDefaultCertificate();  } else
        if (source == jMenuItemDeleteNagiosTsEntries) { controller.deleteNagiosEntries();  } else
        if (source == jMenuItemTasOutputLog) { controller.showTasOutput();  } else
        if (source == jMenuItemRadius) { controller.manageRadiusUsers();  } else
        if (source == jMenuItemAdminHtmlMsg) { controller.manageHtmlMessages();  }
    }

    @Override
    public final String getConsoleText()
    {
        // Returns the whole log text, including every line added by addToLog.
        return jTextArea1.getText();
    }

    /**
     * Clear the telnet text log
     */
    final void clearLog()
    {
        // Empties the log; main uses it to remove the placeholder that jbInit set.
        jTextArea1.setText("");
    }

    @Override
    public final JFrame asFrame()
    {
        // Lets the controller use this frame as a dialog parent without knowing its concrete
        // class.
        return this;
    }

    /**
     * Radius visibility is updated on every call. The rest runs only when jMenuItemLogin is still
     * enabled, which is the logged-out state, so a repeated login call changes nothing else.
     * isAnyUser controls only Scheduled Backup. Start, Stop and Restart stay disabled until
     * setTASrunning or setTASstopped reports the TAS state.
     */
    @Override
    public final void login(boolean isAnyUser, boolean isRadius)
    {
        // Written to standard output only, not to the window's log.
        System.out.println("Radius: " + isRadius);
        jMenuItemRadius.setEnabled(isRadius);
        jMenuItemRadius.setVisible(isRadius);
        jMenuItemCfguser.setVisible(!isRadius);
        
        // The enabled state of jMenuItemLogin is the logged-in flag for both login and logout; it
        // is cleared below, and logout sets it again.
        if (jMenuItemLogin.isEnabled())
        {
            jMenuRun.setEnabled(true);
            jMenuSystem.setEnabled(true);
            jMenuDashboard.setEnabled(true);
            // Swaps Login for Logout at index 0, so that Logout appears where Login stood, above
            // the first separator.
            jMenuLogin.remove(jMenuItemLogin);
            jMenuLogin.add(jMenuItemLogout, 0);
            jMenuItemLogin.setEnabled(false);
            jMenuLogin.setText("Logout");

            jMenuItemStart.setEnabled(false);
            jMenuItemStop.setEnabled(false);
            jMenuItemRestart.setEnabled(false);
            jMenuItemBackup.setEnabled(true);
            jMenuItemRestore.setEnabled(true);
            jMenuItemUpgrade.setEnabled(true);
            jMenuItemMySqlTAS.setEnabled(false);
            jMenuItemLicense.setEnabled(true);
            jMenuItemCleanup.setEnabled(true);
            jMenuItemSettings.setEnabled(true);
            jMenuItemCertificateInstall.setEnabled(true);
            jMenuItemCertificateRestore.setEnabled(true);
            jMenuItemShowLicense.setEnabled(true);
            jMenuItemReboot.setEnabled(true);
            jMenuItemScheduledBackup.setEnabled(isAnyUser);
            jMenuItemDashboardCheck.setEnabled(true);
            jMenuItemDashboardStart.setEnabled(true);
            jMenuItemDashboardStop.setEnabled(true);
            jMenuItemDashboardRestart.setEnabled(true);
            jMenuItemCfguser.setEnabled(true);
            jMenuItemDeleteNagiosTsEntries.setEnabled(true);
            jMenuItemAdminHtmlMsg.setEnabled(true);

            statusMsg1.setText("Logged in");

            // The version comes from the controller, and the line is added to the log after the
            // menus are enabled.
            this.addToLog("TAS Manager built for TAS version: " + controller.getTasVersion());
            // Marks the menu for layout again because one of its items was swapped and its title
            // changed.
            jMenuLogin.invalidate();
        }
    }

    /**
     * Mirrors login and runs only when jMenuItemLogin is disabled, so logout without an earlier
     * login does nothing. Items not listed, such as Terminate and Scheduled Backup, keep their
     * enabled state but sit in menus that are disabled here.
     */
    @Override
    public final void logout()
    {
        if (!jMenuItemLogin.isEnabled())
        {
            jMenuRun.setEnabled(false);
            jMenuSystem.setEnabled(false);
            jMenuDashboard.setEnabled(false);
            jMenuLogin.remove(jMenuItemLogout);
            jMenuLogin.add(jMenuItemLogin, 0);
            jMenuItemLogin.setEnabled(true);
            jMenuLogin.setText("Login");

            jMenuItemStart.setEnabled(false);
            jMenuItemStop.setEnabled(false);
            jMenuItemRestart.setEnabled(false);
            jMenuItemBackup.setEnabled(false);
            jMenuItemRestore.setEnabled(false);
            jMenuItemUpgrade.setEnabled(false);
            jMenuItemLicense.setEnabled(false);
            jMenuItemCleanup.setEnabled(false);
            jMenuItemSettings.setEnabled(false);
            jMenuItemCertificateInstall.setEnabled(false);
            jMenuItemCertificateRestore.setEnabled(false);
            jMenuItemShowLicense.setEnabled(false);
            jMenuItemReboot.setEnabled(false);
            jMenuItemDashboardCheck.setEnabled(false);
            jMenuItemDashboardStart.setEnabled(false);
            jMenuItemDashboardStop.setEnabled(false);
            jMenuItemDashboardRestart.setEnabled(false);
            jMenuItemCfguser.setEnabled(false);
            jMenuItemDeleteNagiosTsEntries.setEnabled(false);
            // Only disables the Radius item; its visibility stays as it is until the next login
            // sets it again.
            jMenuItemRadius.setEnabled(false);
            jMenuItemAdminHtmlMsg.setEnabled(false);
            
            statusMsg1.setText("Not Logged In");
            jMenuLogin.invalidate();
        }
    }

    /**
     * Showing the glass pane with a wait cursor shows that cursor over the whole content area;
     * hiding it restores the default cursor.
     */
    @Override
    public final void setHourGlass(final boolean on)
    {
        Component glassPane = getGlassPane();
        if (on)
        {
            glassPane.setVisible(true);
            Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
            glassPane.setCursor(hourglassCursor);
        }
        else
        {
            glassPane.setVisible(false);
            glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * While the TAS runs, Start, Backup, Restore, License and MySql TAS are off, and Stop, Restart
     * and Terminate are on. The login state is not checked; the enclosing menus are disabled while
     * logged out.
     */
    @Override
    public final void setTASrunning()
    {
        jMenuItemStart.setEnabled(false);
        jMenuItemStop.setEnabled(true);
        jMenuItemRestart.setEnabled(true);
        jMenuItemBackup.setEnabled(false);
        jMenuItemRestore.setEnabled(false);
        jMenuItemMySqlTAS.setEnabled(false);
        jMenuItemLicense.setEnabled(false);
        jMenuItemSettings.setEnabled(true);
        jMenuItemKill.setEnabled(true);
    }

    /**
     * The opposite of setTASrunning, with Edit Settings enabled in both states.
     */
    @Override
    public final void setTASstopped()
    {
        jMenuItemStart.setEnabled(true);
        jMenuItemStop.setEnabled(false);
        jMenuItemRestart.setEnabled(false);
        jMenuItemBackup.setEnabled(true);
        jMenuItemRestore.setEnabled(true);
        jMenuItemLicense.setEnabled(true);
        jMenuItemSettings.setEnabled(true);
        jMenuItemKill.setEnabled(false);
        jMenuItemMySqlTAS.setEnabled(true);
    }

    /**
     * Append some text to the text log
     * @param text a line of text to add to the (telnet text area) log
     */
    @Override
    public final void addToLog(String text)
    {
        // Decides before appending whether to follow the end, so that a user who has scrolled up
        // is not pulled back down. atBottom is false while the scrollbar is being dragged. It is
        // true when the text fits without scrolling, when the caret is already at the end, or when
        // the view is within 5 units of the bottom. Example: with maximum 1000 and extent 200, a
        // value of 796 gives 1001 >= 1000 and the view follows; a value of 700 gives 905 and it
        // stays put.
        boolean atBottom = false;

        if (!vertical.getValueIsAdjusting())
        {
            if ( (vertical.getVisibleAmount() < vertical.getMaximum()) && (jTextArea1.getSelectionEnd() != jTextArea1.getText().length()) )
            {
                if (vertical.getValue() + vertical.getVisibleAmount() + 5 >= vertical.getMaximum())
                {
                    atBottom = true;
                }
            }
            else { atBottom = true; }
        }

        // The newline is added here, so callers pass lines without one; text containing its own
        // "\n" shows as several lines.
        jTextArea1.append(text);
        jTextArea1.append("\n");

        if (atBottom)
        {
            // Collapsing the selection at the new end moves the caret there, which scrolls the
            // text area to show the last line.
            int len = jTextArea1.getText().length();
            jTextArea1.setSelectionEnd(len);
            jTextArea1.setSelectionStart(len);
        }
    }

    /**
     * Ends the whole JVM with status 0 after hiding and disposing the frame; relaunch calls it
     * once the new launcher has been started.
     */
    @Override
    public final void shutdown()
    {
        setVisible(false);
        dispose();
        System.exit(0);
    }

    /**
     * Takes the same path as the window's close button.
     */
    void close_actionPerformed(ActionEvent e)
    {
        controller.exitConsole();
    }

    /**
     * Only a Yes answer calls terminateTas; No, or closing the dialog, does nothing.
     */
    void kill_actionPerformed(ActionEvent e)
    {
        int res = JOptionPane.showConfirmDialog(this, "Are you sure you want to forceably terminate the TAS?", "Confirm", JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION)
        {
            controller.terminateTas();
        }
    }

    /**
     * Only a Yes answer calls rebootSystem; any other answer leaves the system alone.
     */
    void reboot_actionPerformed(ActionEvent e)
    {
        int res = JOptionPane.showConfirmDialog(this, "Are you sure you want to reboot the system?", "Confirm", JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION)
        {
            controller.rebootSystem();
        }
    }

    /**
     * Standalone mode shows instructions and exits with status 0. Otherwise relaunch makes up to
     * three attempts: exec of the launcher path and URL as separate arguments, exec of one command
     * string, and opening the URL in a browser followed by exit 3. A failure before the URL is
     * built ends after the AUTO_RESTART_FAILED dialog, because url is still null.
     */
    @Override
    public void relaunch(String ... args)
    {
        if (Standalone)
        {
            Dialogs.showError(this, STANDALONE_RESTART);
            System.exit(0);
        }

        String javawspath = null;
        URL url = null;
        
        try
        {
            // The JNLP lookup only succeeds under Web Start; otherwise it throws, and the catch
            // below returns with url still null.
            BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            URL cb = bs.getCodeBase();
            DebugLogger.getInstance().severeProd("URL: " + cb.getProtocol() + " : " + cb.toString());
                    
            File javaws = null;
                    
            // Find java/bin/javaws executable 
            if ( ((javaws = FindJavaws()) == null) || !javaws.isFile() )
            {
                // When no launcher file is found, the user only sees an error and the console
                // keeps running; no fallback is tried.
                DebugLogger.getInstance().severeProd("Couldn't find javaws");
                Dialogs.showError(this, "Java Web Start is not configured properly for automatic restart,\n you will have to restart manually");
                return;
            }

            String path = javaws.getAbsolutePath();
            DebugLogger.getInstance().severeProd("javaws: " + path);

            // Windows paths are always quoted. Linux, mac and "sun" paths are left raw. Any other
            // OS gets quotes only if the trimmed path has a space after its first character, for
            // example "/opt/my java/bin/javaws".
            String os = System.getProperty("os.name");
            if (os != null)
            {
                if (os.startsWith("Windows"))
                {
                    path = "\"" + path + "\"";
                }
                else if (os.equalsIgnoreCase("Linux"))
                {
                    path = javaws.getAbsolutePath();
                } 
                else if (os.toLowerCase().contains("mac"))
                {
                    path = javaws.getAbsolutePath();
                }
                else if (os.equalsIgnoreCase("sun"))
                {
                    path = javaws.getAbsolutePath();
                }
                else
                {
                    if (path.trim().indexOf(' ') > 0)
                    {
                        path = "\"" + path + "\"";
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("?IP="); sb.append(cb.getHost());
            sb.append("&ip="); sb.append(cb.getHost());
            sb.append("&port="); sb.append(cb.getPort());
            for (int i = 0; i < args.length; i++)
            {
                sb.append("&"); sb.append(args[i]);
            }
            sb.append("&proto=" + cb.getProtocol());

            // The code base string is joined directly to "tasmanager.cgi", so the path only forms
            // correctly when the code base ends with "/".
            URL nurl = new URL(cb.toString() + "tasmanager.cgi" + sb);

            Runtime rt = Runtime.getRuntime();
            DebugLogger.getInstance().severeProd(path + " " + nurl.toString());
            // Kept in outer variables so that the catch block can log them and reuse them for the
            // second attempt.
            javawspath = path;
            url = nurl;
            Process pid;
            // The array form passes the path and the URL as exactly two arguments, with no
            // splitting on spaces.
            pid = rt.exec(new String[] {path, url.toString()});
            // Waits up to 5 seconds for the launcher, ignoring interruption, then one more second,
            // then shutdown exits this JVM.
            try { pid.waitFor(5, TimeUnit.SECONDS); } catch (Exception e) { /*ignored*/ }
            Thread.sleep(1000);
            shutdown();
        }
        catch (Throwable e)
        {
            addToLog("Relaunch Exception: " + e + "\nwith: " + javawspath + " " + url);
            e.printStackTrace();
            Dialogs.showError(this, AUTO_RESTART_FAILED);
            // Reached when the failure came before the URL was assigned, for example outside Web
            // Start or with a malformed code base.
            if (url == null) return; // not started from Web Start: no launch URL to try again
            
            Runtime rt = Runtime.getRuntime();
            Process pid;
            DebugLogger.getInstance().severeProd("TRY 2: " + javawspath + " " + url.toString());
            try
            {
                // The single-string exec lets Runtime split the command on whitespace; this form
                // is tried only after the array form has thrown.
                pid = rt.exec(javawspath + " " + url.toString());
                try { pid.waitFor(5, TimeUnit.SECONDS); } catch (Exception ex) { /*ignored*/ }
                Thread.sleep(1000);
                shutdown();
            }
            catch (Exception e2)
            {
                addToLog("Second Relaunch Exception: " + e);
                e.printStackTrace();
                DebugLogger.getInstance().severeProd("Relaunch2 failed: " + DebugLogger.stackTraceToString(e));
                try
                {
                    DebugLogger.getInstance().severeProd("Java Web Start is not configured properly for automatic restart,\n attempting to launch from browser\nURL:" + url.toURI());                    
                    Dialogs.showError(this, "Java Web Start is not configured properly for automatic restart,\n attempting to launch from browser");
                    // Opens the launch URL in the default browser and exits with status 3 without
                    // waiting for it.
                    Desktop.getDesktop().browse(url.toURI());
                    System.exit(3);
                }
                catch (Exception e3)
                {
                    DebugLogger.getInstance().severeProd("Browser launched failed: " + DebugLogger.stackTraceToString(e3)); 
                    e3.printStackTrace();
                    // When the browser cannot be opened either, the user gets the manual restart
                    // instructions and this console keeps running.
                    Dialogs.showError(this, AUTO_RESTART_FAILED);
                }
            }
        }
    }

    /**
     * Returns the first candidate found, or null. The search order is the jnlpx.home directory,
     * then java.home (with "bin" appended unless it already ends with "bin"), then
     * FindOpenWebStart, then PATH. Inside the chosen directory javaws.exe is tried before javaws.
     * Example: java.home "/usr/lib/jvm/jre" checks /usr/lib/jvm/jre/bin/javaws.exe, then
     * /usr/lib/jvm/jre/bin/javaws. A file that fails a check is still returned if the later
     * searches find nothing, so relaunch checks isFile again.
     */
    static File FindJavaws()
    {
        DebugLogger.getInstance().infoProd("FindJavaws");
        
        String jh = System.getProperty("java.home");
        String jnlpx = System.getProperty("jnlpx.home");
        File javawslocation = null;
        File javaws = null;
        
        if (jnlpx != null)
        {
            DebugLogger.getInstance().infoProd("Found jnlpx.home: " + jnlpx);
            javawslocation = new File(jnlpx);
        }
        
        // java.home is used only when jnlpx.home is unset or does not name a directory.
        if ((javawslocation == null || !javawslocation.isDirectory()) && jh != null)
        {
            DebugLogger.getInstance().infoProd("Found java.home: " + jh);
            if (!jh.endsWith("bin"))
            {
                javawslocation = new File(jh, "bin");
            }
            else
            {
                javawslocation = new File(jh);
            }
            DebugLogger.getInstance().infoProd("java/bin: " + javawslocation.getAbsolutePath());
        }
        
        if (javawslocation.isDirectory())
        {
            DebugLogger.getInstance().infoProd("Using dir: " + javawslocation);
            // This might be a windows location
            javaws = new File(javawslocation, "javaws.exe");
            DebugLogger.getInstance().infoProd("Checking: " + javaws.getAbsolutePath());
            if (!javaws.isFile())
            {
                javaws = new File(javawslocation, "javaws");
                DebugLogger.getInstance().infoProd("Checking: " + javaws.getAbsolutePath());
            }
        }
        // A candidate counts only if it is an existing, executable file; anything else moves the
        // search on to the OpenWebStart properties.
        if (javaws == null || !javaws.isFile() || !javaws.canExecute())
        {
            // Try an OpenWebStart / IcedTea-Web launcher
            DebugLogger.getInstance().infoProd("Checking for OpenWebStart");
            javaws = FindOpenWebStart();
            DebugLogger.getInstance().infoProd("Checking: " + (javaws == null ? null : javaws.getAbsolutePath()));
        }
        // The PATH search is the last step, and its result, possibly null, is returned as it is.
        if (javaws == null || !javaws.isFile() || !javaws.canExecute())
        {
            // Walk PATH
            DebugLogger.getInstance().infoProd("Checking PATH for javaws");
            javaws = FindExecutableOnPath("javaws");
            System.out.println("javaws4: " + javaws);
        }
        return javaws;
    }

    /**
     * Checks four system properties in order and uses a value only if it contains "javaws". Each
     * value is tried as a file path, then with ".exe" appended. The first executable file found is
     * returned, and null if none matches.
     */
    static File FindOpenWebStart()
    {
        String prop[] = new String[] {"icedtea-web.bin.location", "sun.java.command", "exec4j.moduleName", "exec4j.launchName"};
        for (int i = 0; i < prop.length; i++)
        {
            String propname = prop[i];
            String v = System.getProperty(propname);
            if (v != null)
            {
                if (!v.contains("javaws"))
                {
                    continue;
                }
                File p = new File(v);
                if (p.isFile() && p.canExecute())
                {
                    DebugLogger.getInstance().infoProd("Found: " + v + " from " + propname);
                    return p;
                }
                else
                {
                    p = new File(v + ".exe");
                    if (p.isFile() && p.canExecute())
                    {
                        DebugLogger.getInstance().infoProd("Found: " + v + " from " + propname);
                        return p;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Splits PATH on the platform separator and checks each directory in order for exec, then exec
     * plus ".exe". It returns the first existing executable file, or null when no entry holds one.
     */
    static File FindExecutableOnPath(String exec)
    {
        System.out.println("PATH: " + System.getenv("PATH"));
        for (String dirname : System.getenv("PATH").split(File.pathSeparator))
        {
            File file = new File(dirname, exec);
            System.out.println("Checking: " + file.getAbsolutePath());
            if (file.isFile() && file.canExecute())
            {
                return file;
            }
            else
            {
                file = new File(dirname, exec + ".exe");
                if (file.isFile() && file.canExecute())
                {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Start the application.
     */
    public static void main(String[] args)
    {
        String ip = "0.0.0.0";
        String auto;
        String ts;

        System.out.println("Starting TAS Manager");

        // Standalone start: an address from TasSetup becomes the single argument, a null or empty
        // address exits with status -1, and Standalone is set so relaunch will not use Web Start.
        if (args.length == 0)
        {
            // no arguments: take the TAS address from the standalone setup
            try
            {
                TasSetup config = new TasSetup();
                args = new String[] { config.tasAddress };
                if (config.tasAddress == null || config.tasAddress.length() == 0)
                {
                    System.exit(-1);
                }
                Standalone = true;
            }
            catch(Exception e)
            {
                JOptionPane.showMessageDialog(null, "UNABLE TO LAUNCH: " + e);
                e.printStackTrace();
                System.exit(-1);
            }
        }

        // After the standalone branch args has length 1, so the TasSetup address is taken here;
        // two or more arguments are ignored in favour of jnlp.TasIpAddr.
        if (args.length == 1)
        {
            ip = args[0];
        }
        else
        {
            String s = System.getProperty("jnlp.TasIpAddr");
            if (s != null)
            {
                ip = s;
            }
        }
        
        // When the lookup fails the trace is printed and the marker stays, which later leads to
        // the error dialog and exit.
        if (ip.equals("0.0.0.0"))
        {
            try
            {
                BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
                URL origin = bs.getCodeBase();
                ip = origin.getHost();
            }
            catch (Throwable e) { e.printStackTrace(); }
        }

        // Auto-login runs only when jnlp.prop1 is exactly "on"; jnlp.prop2 equal to "on" passes
        // true as the second argument to promptForLogin.
        auto = System.getProperty("jnlp.prop1");
        ts = System.getProperty("jnlp.prop2");

        try
        {
            // Debug logs go to a ".tas" directory under the user's home, created if needed, with
            // the name "tasmgr"; only a RuntimeException is caught here.
            File logDir = null;
            String userDir = System.getProperty("user.home");
            if (userDir != null)
            {
                logDir = new File(userDir + "/.tas");
                logDir.mkdirs();
            }
            DebugLogger.init(logDir.getAbsolutePath(), "tasmgr", false);
        }
        catch (RuntimeException e)
        {
            System.out.println("Debug Logger failed to initialize");
            e.printStackTrace();
        }
        
        final AdminFrame frame = new AdminFrame(ip);

        // The packed size is clamped to the screen but then replaced by a fixed 375 by 450, and
        // the window is centred on that size. Example: a 1920 by 1080 screen places it at (772,
        // 315).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frame.pack();
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }

        frameSize.height = 450;
        frameSize.width = 375;

        frame.setSize(frameSize);
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        frame.setVisible(true);
        // Removes the "jTextArea1" placeholder text set by jbInit.
        frame.clearLog();

        frame.addWindowListener(
            new WindowAdapter()
            {
                @Override
                public final void windowClosed(WindowEvent e)
                {
                }
            });

        try
        {
            // verify that the address resolves
            InetAddress.getByName(ip);
        }
        catch (Exception e)
        {
            ip = "0.0.0.0";
            e.printStackTrace();
        }

        if (ip.equals("0.0.0.0"))
        {
            Dialogs.showError(frame, "Unable to run the TAS Manager\nThe TAS Manager and/or the TAS is not configured properly\nSee the Applet Help Page for troubleshooting information");
            System.exit(0);
        }
        
        System.out.println("Auto: " + auto + " TS: " + ts);
        DebugLogger.getInstance().severeProd("Auto: " + auto + " TS: " + ts);
        
        // The login prompt is queued on the Swing event thread after the frame is shown; main can
        // reach the private controller because it belongs to the same class.
        if (auto != null && "on".equals(auto))
        {
            SwingUtilities.invokeLater(new Runnable() {        
            @Override    
            public void run() {
                frame.controller.promptForLogin(true, "on".equals(ts));
            }});
        }
    }
}
