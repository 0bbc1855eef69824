package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.MenuWrapperInterface;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoRspMessage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.BindException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;


import tasstub.TasStandIn;

/**
 * The Tools and Tests windows as the program joins them: the TAS stand-in on 8080 (waits while
 * another run holds it), a login as sms, the product information into ConfigInfoCache, the main
 * window, and a wrapper's createMenuFrameInstance() added to it. DISPLAY=:99.
 */
public final class ToolWindows
{
    public static TasStandIn tas;
    public static MainMenu main;
    /** The login's system information (a test may add properties before opening a window). */
    public static SystemInfoMessage info;

    public static TasStandIn start(String... testServers) throws Exception
    {
        System.setProperty("client.dir", Files.createTempDirectory("client").toString());
        new ClientSession(false, false, "127.0.0.1", 8080L, null);
        tas = new TasStandIn(8080, Files.createTempDirectory("tas").toFile());
        for (String ts : testServers) tas.store.testServers.put(ts, "");
        for (int i = 0; ; i++)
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
        ServerConnection sc = new ServerConnection("127.0.0.1", 8080, false);
        sc.start();
        LoginRequest lr = new LoginRequest();
        lr.setIncludeSystemInfo(true);
        ServerResponse r = sc.sendLoginRequest(0, 1, null, lr.toXml(true), 30000L, "sms", "sms123", "Client=GUI test");
        assertEquals(200, r.getCode());
        info = new SystemInfoMessage();
        assertTrue(info.parseMessage(r.getBody()));
        AppContext.setSystemInfo(info);
        CoastInfoReqMessage product = new CoastInfoReqMessage();
        CoastInfoRspMessage rsp = new CoastInfoRspMessage();
        assertTrue(rsp.parseMessage(sc.send(0, 1, "PRODUCT", product.formatMessage(true), 15000L).getBody()));
        new ConfigInfoCache().setIdNames(rsp.getTsList());
        SwingUtilities.invokeAndWait(() -> {
            main = new MainMenu(null);
            main.display();
        });
        return tas;
    }

    /** Opens the wrapper's window in the main window, as the menu entry does. */
    public static SSEJInternalFrame open(MenuWrapperInterface menu) throws Exception
    {
        SSEJInternalFrame[] f = {null};
        SwingUtilities.invokeAndWait(() -> {
            f[0] = menu.createMenuFrameInstance();
            main.addInternalFrame(f[0], main);
        });
        return f[0];
    }

    public static void stop() throws Exception
    {
        if (main != null) SwingUtilities.invokeAndWait(() -> main.dispose());
        tas.stop();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 400 && !condition.call(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.call());
    }

    /** The showing dialog whose title matches. */
    public static JDialog dialog(String titles) throws Exception
    {
        JDialog[] found = {null};
        waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().matches(titles)) found[0] = (JDialog) w;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the showing option pane titled so, closed with OK. */
    public static String message(String title) throws Exception
    {
        JDialog d = dialog(title);
        String text = String.valueOf(((JOptionPane) find(d, JOptionPane.class::isInstance)).getMessage());
        click(d, "OK");
        return text;
    }

    /** Clicks the button later on the event thread (it may open a modal dialog). */
    public static void click(Container root, String text) throws Exception
    {
        AbstractButton b = (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }

    public static Component find(Container root, Predicate<Component> p)
    {
        for (Component c : root.getComponents())
        {
            if (p.test(c)) return c;
            if (c instanceof Container)
            {
                Component f = find((Container) c, p);
                if (f != null) return f;
            }
        }
        return null;
    }
}
