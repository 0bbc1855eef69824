package com.minobex.sp.client.gui;

import com.minobex.sp.client.admin.ChangePasswordDialog;
import com.minobex.sp.client.admin.DialogResult;
import com.minobex.sp.client.framework.AppletLogoutInterface;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.DesktopLayout;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.ChangePasswordRequest;
import com.minobex.sp.common.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The client's main window: an MDI desktop for the screens (addInternalFrame), the menus (File,
 * the Tests and Tools menus the product fills, the System menu named by the login reply, the
 * product's own menus, Help), a toolbar, the real-time log pane below the desktop, and a status
 * bar with the login, licence and heartbeat status.
 */
public final class MainMenu extends SSEJFrame
{
    private static MainMenu instance;

    private final AppletLogoutInterface loginFrame;
    private final Object lock = new Object();
    private final JMenuBar menuBar = new JMenuBar();
    private final JMenu fileMenu = new JMenu("File");
    private final JMenu testsMenu = new JMenu("Tests");
    private final JMenu toolsMenu = new JMenu("Tools");
    private final JMenu systemMenu = new JMenu("System");
    private final JMenu helpMenu = new JMenu("Help");
    private final JToolBar toolBar = new JToolBar();
    private final JButton logsButton = new JButton("Logs");
    private final JDesktopPane desktop = new JDesktopPane()
    {
        @Override
        protected void paintComponent(java.awt.Graphics g)
        {
            super.paintComponent(g);
            if (wallpaper != null)
            {
                g.drawImage(wallpaper, (getWidth() - wallpaper.getWidth(null)) / 2, (getHeight() - wallpaper.getHeight(null)) / 2, null);
            }
        }
    };
    /** The desktop's picture (centred), none when null. */
    private java.awt.Image wallpaper;
    /** How a screen opens on the desktop: Cascade, Maximize or Tile. */
    private String windowMode = "Cascade";
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private final JPanel logParent = new JPanel(new BorderLayout());
    private final RealTimeLogPanel logPanel;
    private final JLabel statusLabel = new JLabel(" ");
    private final JLabel loginStatus = new JLabel(" ");
    private final JLabel licenseStatus = new JLabel(" ");
    private final JLabel heartbeatStatus = new JLabel(" ");
    private final JLabel adminMessage = new JLabel(" ");
    private final ConnectionEventHandler connectionHandler = new ConnectionEventHandler(this);
    private volatile boolean loggingOut;
    private final java.util.List<ActionListener> closeWindowsListeners = new java.util.ArrayList<ActionListener>();
    private final java.util.Set<Object> pendingTests = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public MainMenu(AppletLogoutInterface loginFrame)
    {
        super("SMS Client");
        this.loginFrame = loginFrame;
        instance = this;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                logoutNow();
            }
        });

        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenuItem logout = new JMenuItem("Logout");
        logout.addActionListener(e -> logoutNow());
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> System.exit(0));
        fileMenu.add(logout);
        fileMenu.add(exit);
        testsMenu.setMnemonic(KeyEvent.VK_T);
        toolsMenu.setMnemonic(KeyEvent.VK_O);
        systemMenu.setMnemonic(KeyEvent.VK_S);
        helpMenu.setMnemonic(KeyEvent.VK_H);
        JMenuItem help = new JMenuItem("Help Contents");
        help.setAccelerator(KeyStroke.getKeyStroke("F1"));
        help.addActionListener(e -> openWebPage("help/"));
        helpMenu.add(help);
        setJMenuBar(menuBar);

        toolBar.setFloatable(false);
        logsButton.setToolTipText("View Real-Time Logs (Ctrl-L)");
        logsButton.addActionListener(e -> showLogs());

        desktop.setBackground(UIManager.getColor("Panel.background"));
        // The log pane moves itself between the split pane (restored) and the bottom of
        // logParent (minimized).
        splitPane.setTopComponent(desktop);
        splitPane.setResizeWeight(1.0);
        logParent.add(splitPane, BorderLayout.CENTER);
        logPanel = new RealTimeLogPanel(splitPane, logParent, desktop, logsButton);
        splitPane.setBottomComponent(logPanel);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control L"), "showLogs");
        getRootPane().getActionMap().put("showLogs", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showLogs();
            }
        });

        JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        status.setBorder(BorderFactory.createEtchedBorder());
        status.add(loginStatus);
        status.add(heartbeatStatus);
        status.add(licenseStatus);
        status.add(statusLabel);
        status.add(adminMessage);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(logParent, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);
        setWallpaper(com.minobex.sp.client.framework.ClientPreferences.getInstance().get("MM.wallpaper"));
        setWindowMode(com.minobex.sp.client.framework.ClientPreferences.getInstance().get("DT.mode"));
        resetView();
    }

    /** Told of the client's memory use (total and used, in KiB). */
    public interface MemoryListenerInterface
    {
        void changed(int totalKb, int usedKb);
    }

    public static MainMenu getInstance() { return instance; }
    public static MainMenu getMainMenu() { return instance; }
    public static MainMenu getMainFrame() { return instance; }
    public static MainMenu getMainComponent() { return instance; }
    public static MainMenu getFrame() { return instance; }
    /** The main window, which holds the internal frames. */
    public static MainMenu getFrameManager() { return instance; }
    public static MainMenu getHelpBroker() { return instance; }
    public static MainMenu getSession() { return instance; }
    public boolean isClosing() { return isLoggingOut(); }

    /** The look and feel chosen in the Client Settings (LnF: none or "false" the cross-platform one, "true" the system's, else its name). */
    public static void setLookAndFeel()
    {
        String lnf = com.minobex.sp.client.framework.ClientPreferences.getInstance().get("LnF");
        try
        {
            String name = lnf == null || lnf.equals("false") ? UIManager.getCrossPlatformLookAndFeelClassName() : lnf.equals("true") ? UIManager.getSystemLookAndFeelClassName() : lnf;
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                if ((name.equals(info.getName()) || name.equals(info.getClassName())) && !info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                }
            }
        }
        catch (Exception e)
        {
            ClientLog.log("MM.look and feel: " + e);
        }
    }

    /** The TAS web server's address: http on the port the client was started with (80 when none), https on the web server's secure port. */
    public static String buildBaseUrl(boolean secure)
    {
        ClientSession cs = ClientSession.getInstance();
        String host = cs == null ? "localhost" : cs.getHost().contains(":") ? "[" + cs.getHost() + "]" : cs.getHost();
        Long port = cs == null ? null : secure ? cs.getApachePort() : cs.getTasPort();
        return (secure ? "https://" : "http://") + host + (port != null && port > 0 ? ":" + port : "") + "/";
    }

    /** Opens a page of the TAS web server (a path relative to buildBaseUrl) in the browser. */
    /** F1 in the window of the given root pane opens the help page. */
    public static void bindHelpKeyStatic(String page, javax.swing.JRootPane root)
    {
        root.registerKeyboardAction(e -> openWebPage(page), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void openWebPage(String page)
    {
        String url = buildBaseUrl(ClientSession.getInstance() != null && ClientSession.getInstance().isSecure()) + page;
        ClientLog.log("MM.open " + url);
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(url));
            }
            else if (instance != null)
            {
                instance.statusLabel.setText("Open " + url + " in a browser");
            }
        }
        catch (Exception e)
        {
            ClientLog.log("MM.open failed: " + e);
        }
    }

    /** Opens a help page of the TAS web server. */
    public static void showHelp(String page)
    {
        openWebPage(page);
    }

    public void loadWebPage(String page, String target)
    {
        openWebPage(page);
    }

    /** Shows the window after a login and ties it to the new connection. */
    public void display()
    {
        loggingOut = false;
        ServerConnection sc = ServerConnection.getInstance();
        sc.setClosedConnectionListener(connectionHandler);
        sc.setLogListener(connectionHandler);
        sc.setNotificationListener(connectionHandler);
        setVisible(true);
        showLogs();
        // the Client Settings' "Real-Time Logs Login State"
        if ("Minimized".equalsIgnoreCase(com.minobex.sp.client.framework.ClientPreferences.getInstance().get("RTL.startup")))
        {
            logPanel.minimize();
        }
    }

    /** The listener closes a window outside the desktop when the view is reset (logout). */
    public void setCloseWindowsListener(ActionListener l) { closeWindowsListeners.add(l); }

    public void bindHelpKey(javax.swing.JRootPane root, String page) { bindHelpKeyStatic(page, root); }

    /** Empties the menus, toolbar and desktop for a new login. */
    public void resetView()
    {
        closeWindowsListeners.forEach(l -> l.actionPerformed(null));
        for (JInternalFrame f : desktop.getAllFrames())
        {
            f.dispose();
        }
        testsMenu.removeAll();
        toolsMenu.removeAll();
        systemMenu.removeAll();
        menuBar.removeAll();
        menuBar.add(fileMenu);
        menuBar.add(testsMenu);
        menuBar.add(toolsMenu);
        menuBar.add(systemMenu);
        menuBar.add(helpMenu);
        toolBar.removeAll();
        toolBar.add(logsButton);
        setLoginStatus("Not logged in");
        setLicenseStatus(null);
        setHeartbeatStatus("");
        menuBar.revalidate();
    }

    public void onLoggedIn()
    {
        toFront();
    }

    /** Adds an entry of the System menu, as the login reply names them. */
    public void addSystemMenu(String context, String name)
    {
        JMenuItem item = new JMenuItem(name);
        item.setName("SysMenu_" + name);
        java.util.function.Supplier<JInternalFrame> frame = systemFrame(name);
        item.addActionListener(name.equals("Change Password") ? e -> showChangePasswordDialog() : frame != null ? e -> addInternalFrame(frame.get(), null) : e -> statusLabel.setText(name + " is not available in this client"));
        systemMenu.add(item);
    }

    /** The window of a System menu entry (the open one, else a new one); null for an unknown entry. */
    static java.util.function.Supplier<JInternalFrame> systemFrame(String name)
    {
        switch (name)
        {
            case "Log Search": return () -> LogSearchFrame.getInstance() != null ? LogSearchFrame.getInstance() : new LogSearchFrame();
            case "User Admin": return () -> UserAdminFrame.getInstance() != null ? UserAdminFrame.getInstance() : new UserAdminFrame();
            case "User Groups": return () -> UserGroupAdminFrame.getInstance() != null ? UserGroupAdminFrame.getInstance() : new UserGroupAdminFrame();
            case "Server Settings": return ServerSettingsFrame::getInstance;
            case "Client Settings": return ClientSettingsFrame::getInstance;
            default: return null;
        }
    }

    public void prepareProductMenus()
    {
        testsMenu.removeAll();
        toolsMenu.removeAll();
    }

    /** Adds a product's own menu (a wrapper holding sub-items), before the System menu. */
    public void addProductMenu(MenuWrapperInterface wrapper)
    {
        JMenu menu = new JMenu(wrapper.getMenuText());
        menu.setName(wrapper.getMenuItemName());
        for (JMenuItem item : wrapper.getJMenuItems())
        {
            menu.add(item);
        }
        menuBar.add(menu, menuBar.getComponentIndex(systemMenu));
    }

    /** Separates the window's own toolbar buttons from the product's. */
    public void addToolBarSeparator()
    {
        toolBar.add(new JToolBar.Separator());
    }

    public void completeProductMenus()
    {
        testsMenu.setEnabled(testsMenu.getItemCount() > 0);
        toolsMenu.setEnabled(toolsMenu.getItemCount() > 0);
        systemMenu.setEnabled(systemMenu.getItemCount() > 0);
        menuBar.revalidate();
        toolBar.revalidate();
    }

    public JMenu getTestsMenu() { return testsMenu; }
    public JMenu getToolsMenu() { return toolsMenu; }
    public JToolBar getToolBar() { return toolBar; }
    public JLabel getStatusLabel() { return statusLabel; }
    public JDesktopPane getDesktop() { return desktop; }
    public Dimension getDesktopSize() { return desktop.getSize(); }
    public Object getLock() { return lock; }
    public boolean isLoggingOut() { return loggingOut; }
    /** The tests that run in screens of this window (DU nodal tests...), from their start to their end. */
    public void registerPendingTest(Object test) { pendingTests.add(test); }
    public void unregisterPendingTest(Object test) { pendingTests.remove(test); }
    /** How screens are laid out (client setting DT.mode, see setWindowMode). */
    public DesktopLayout.DesktopMode getWindowMode() { return DesktopLayout.DesktopMode.valueOf(windowMode); }

    public void setLoginStatus(String s) { loginStatus.setText(s); }
    public String getLoginStatus() { return loginStatus.getText(); }
    public void setLicenseStatus(String s) { licenseStatus.setText(s == null ? "" : s); }
    public void setHeartbeatStatus(String s) { heartbeatStatus.setText("<html>" + s + "</html>"); }
    public String getHeartbeatStatus() { return heartbeatStatus.getText(); }
    public void setAdminMessage(String s) { adminMessage.setText(s == null ? "" : s); }

    /** The desktop's picture: null (the default) or "Jalririx" the logo, "NONE" none, else a picture file (there is no "Network" picture). */
    public void setWallpaper(String name)
    {
        java.net.URL builtIn = name == null || name.equals("Jalririx") ? MainMenu.class.getResource("/jalririx32.gif") : null;
        javax.swing.ImageIcon icon = "NONE".equals(name) ? null : builtIn != null ? new javax.swing.ImageIcon(builtIn) : new javax.swing.ImageIcon(name);
        wallpaper = icon == null || icon.getIconWidth() <= 0 ? null : icon.getImage();
        desktop.repaint();
    }

    public void setWindowMode(String mode)
    {
        windowMode = mode == null ? "Cascade" : mode;
    }

    public void showMessageLater(String msg)
    {
        SwingUtilities.invokeLater(() -> Dialogs.ShowWarningDialog(this, msg));
    }

    /** Changes the logged-in user's password (system request 9), from the old one, the new one and its confirmation. */
    public void showChangePasswordDialog()
    {
        ChangePasswordDialog dialog = new ChangePasswordDialog(this, "Change Password", new ChangePasswordDialog.ChangePasswordListener()
        {
            @Override
            public void onSubmit(ChangePasswordDialog d)
            {
                DialogResult r = d.getResult();
                String error = !r.filePath.equals(r.backupType) ? "Passwords do not match" : Strings.ValidatePassword(r.filePath);
                if (error == null || error.isEmpty())
                {
                    ServerResponse resp = ServerConnection.getInstance().send(0, 9, null, new ChangePasswordRequest(r.fileFlags, r.filePath).toXml(true), 15000L);
                    error = resp == null ? "Error sending change password request: " + ServerConnection.getInstance().getLastError() : resp.getStatus() != 200 ? resp.getMessage() : null;
                }
                if (error != null && !error.isEmpty())
                {
                    Dialogs.ShowErrorDialog(d, error);
                    return;
                }
                ClientLog.log("MM.password changed");
                d.dispose();
                Dialogs.ShowInfoDialog(MainMenu.this, "Password successfully changed.", "Confirmation");
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /** Shows the real-time log pane (restored when it was minimized). */
    public void showLogs()
    {
        if (logPanel.getParent() == splitPane)
        {
            logPanel.setVisible(true);
            splitPane.setDividerLocation(0.7);
        }
        else
        {
            logPanel.restore();
        }
    }

    /** Shows a screen on the desktop, next to the window it was opened from when one is given. */
    public void addInternalFrame(JInternalFrame frame, Component parent)
    {
        if (frame.getParent() != desktop)
        {
            desktop.add(frame);
        }
        if (parent instanceof JInternalFrame)
        {
            frame.setLocation(parent.getX() + 30, parent.getY() + 30);
        }
        if (frame.getWidth() == 0)
        {
            frame.pack();
        }
        frame.setVisible(true);
        try
        {
            if (windowMode.equals("Maximize") && frame.isMaximizable())
            {
                frame.setMaximum(true);
            }
            else if (windowMode.equals("Tile"))
            {
                JInternalFrame[] all = desktop.getAllFrames();
                int columns = (int) Math.ceil(Math.sqrt(all.length)), rows = (all.length + columns - 1) / columns;
                for (int i = 0; i < all.length; i++)
                {
                    all[i].setMaximum(false);
                    all[i].setBounds(i % columns * desktop.getWidth() / columns, i / columns * desktop.getHeight() / rows, desktop.getWidth() / columns, desktop.getHeight() / rows);
                }
            }
            frame.setSelected(true);
        }
        catch (PropertyVetoException e)
        {
            // the frame refused the focus
        }
    }

    /** Logs out: closes the connection and the screens and returns to the login window. */
    public void logoutNow()
    {
        synchronized (lock)
        {
            if (loggingOut)
            {
                return;
            }
            loggingOut = true;
        }
        ClientLog.log("Logging out");
        ServerConnection sc = ServerConnection.getInstance();
        if (sc != null)
        {
            sc.setClosedConnectionListener(null);
            sc.close();
        }
        setVisible(false);
        resetView();
        loginFrame.logout();
    }
}
