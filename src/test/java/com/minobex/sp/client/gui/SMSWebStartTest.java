package com.minobex.sp.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.LoginRequest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.BindException;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** The client's start against the TAS stand-in, through SMSWebStart's own window. */
public class SMSWebStartTest
{
    private static TasStandIn tas;
    private static SMSWebStart login;

    @BeforeClass
    public static void start() throws Exception
    {
        System.setProperty("client.dir", Files.createTempDirectory("client").toString());
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) if (w instanceof JDialog) w.dispose(); }); // another test class's
        tas = new TasStandIn(8080, Files.createTempDirectory("tas").toFile());
        for (int i = 0; ; i++)   // another run may hold the port
        {
            try
            {
                tas.start();
                break;
            }
            catch (BindException e)
            {
                if (i == 120) throw e;
                Thread.sleep(1000);
            }
        }
        new Thread(() -> login = SMSWebStart.CreateApp("localhost", 8080L, false)).start();
        click(dialog("OpenWebStart"), "Yes");   // the Java 17+ notice
        waitFor(() -> login != null && login.isShowing());
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tas.stop();
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception
    {
        assertEquals("Invalid Login, must enter all fields - Server, User Name, and Password", tryLogin("sms", ""));
        assertEquals("Login failed: invalid user name or password", tryLogin("sms", "wrong"));
    }

    @Test
    public void refusingTheLicenceAgreementExits() throws Exception
    {
        int[] status = {0};
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(java.security.Permission p) { }

            @Override
            public void checkExit(int code)
            {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try
        {
            fill("sms", "sms123");
            click(dialog("License Agreement"), "I Do Not Accept");
            waitFor(() -> status[0] != 0);
            assertEquals(-3, status[0]);
        }
        finally
        {
            System.setSecurityManager(null);
            closeAll();
        }
    }

    @Test
    public void acceptingShowsTheMainWindowWithMenusAndThePushedLog() throws Exception
    {
        fill("sms", "sms123");
        click(dialog("License Agreement"), "I Accept");
        MainMenu main = MainMenu.getInstance();
        JMenu system = (JMenu) find(main.getJMenuBar(), c -> c instanceof JMenu && "System".equals(((JMenu) c).getText()));
        waitFor(() -> main.isShowing() && logText(main).contains("User sms logged in") && system.getItemCount() > 0);
        assertEquals("User Admin", system.getItem(0).getText());
        // the product's menus and toolbar, with what the licence (none) does not allow left out or disabled
        waitFor(() -> find(main.getToolBar(), c -> "Help".equals(c.getName())) != null);   // the toolbar is built last
        assertTrue(find(main.getTestsMenu().getPopupMenu(), c -> "SysMenuItem_SUT Pool Admin".equals(c.getName())).isEnabled());
        assertNull(find(main.getTestsMenu().getPopupMenu(), c -> "SysMenuItem_vSIM Admin".equals(c.getName())));
        assertNotNull(find(main.getToolsMenu().getPopupMenu(), c -> c instanceof AbstractButton && "Test Results".equals(((AbstractButton) c).getText())));
        assertNotNull(find(main.getToolBar(), c -> "SUTs".equals(c.getName())));
        assertNull(find(main.getToolBar(), c -> "vSIMs".equals(c.getName()) || "New DU Nodal".equals(c.getName())));
        closeAll();
    }

    @Test
    public void heartbeatStatusChangesWhenTheTasStops() throws Exception
    {
        ServerConnection sc = new ServerConnection("localhost", 8080, false);
        sc.start();
        ServerResponse r = sc.sendLoginRequest(0, 1, null, new LoginRequest().toXml(true), 5000L, "sms", "sms123", "test");
        assertEquals(200, r.getStatus());
        tas.pause();
        try
        {
            waitFor(() -> "WARNING".equals(sc.getHeartbeatStatus()));
        }
        finally
        {
            tas.resume();
            sc.close();
        }
    }

    private static String tryLogin(String user, String password) throws Exception
    {
        fill(user, password);
        JDialog d = dialog("Error|Warning");
        String msg = String.valueOf(((JOptionPane) find(d, JOptionPane.class::isInstance)).getMessage());
        click(d, "OK");
        return msg;
    }

    private static void fill(String user, String password) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(login, c -> c.getClass() == JTextField.class)).setText(user);
            ((JPasswordField) find(login, JPasswordField.class::isInstance)).setText(password);
            SwingUtilities.invokeLater(((AbstractButton) find(login, c -> c instanceof AbstractButton && "Login".equals(((AbstractButton) c).getText())))::doClick);
        });
    }

    private static String logText(MainMenu main)
    {
        return ((JTextPane) find(main, c -> "JTextPane1".equals(c.getName()))).getText();
    }

    private static JDialog dialog(String titles) throws Exception
    {
        JDialog[] found = {null};
        waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().matches(titles))
                {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(JDialog d, String text) throws Exception
    {
        SwingUtilities.invokeLater(((AbstractButton) find(d, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))::doClick);
        waitFor(() -> !d.isShowing());
    }

    /** Dismisses what the login left open (the product step's dialog, the main window). */
    private static void closeAll() throws Exception
    {
        Thread.sleep(500);
        for (Window w : Window.getWindows())
        {
            if (w instanceof JDialog && w.isShowing())
            {
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
        MainMenu.getInstance().logoutNow();
        waitFor(login::isShowing);
    }

    private static Component find(Container root, Predicate<Component> p)
    {
        for (Component c : root.getComponents())
        {
            if (p.test(c))
            {
                return c;
            }
            if (c instanceof Container)
            {
                Component f = find((Container) c, p);
                if (f != null)
                {
                    return f;
                }
            }
        }
        return null;
    }

    private interface Check
    {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception
    {
        long end = System.currentTimeMillis() + 40000;
        while (!check.ok())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
