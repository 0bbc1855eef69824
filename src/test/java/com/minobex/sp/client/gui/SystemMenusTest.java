package com.minobex.sp.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** The System menus' windows, opened from the main window against the TAS stand-in (DISPLAY=:99). */
public class SystemMenusTest
{
    private static TasStandIn tas;
    private static ServerConnection sc;
    private static MainMenu main;

    @BeforeClass
    public static void login() throws Exception
    {
        tas = new TasStandIn(8080, Files.createTempDirectory("tas").toFile());
        for (int tries = 0; ; tries++)
        {
            try
            {
                tas.start();
                break;
            }
            catch (java.net.BindException busy) // another run's TAS on the machine
            {
                if (tries == 120) throw busy;
                Thread.sleep(500);
            }
        }
        sc = new ServerConnection("127.0.0.1", 8080, false);
        sc.start();
        LoginRequest lr = new LoginRequest();
        lr.setIncludeSystemInfo(true);
        ServerResponse r = sc.sendLoginRequest(0, 1, null, lr.toXml(true), 30000L, "sms", "sms123", "Client=GUI test");
        assertEquals(200, r.getCode());
        SystemInfoMessage info = new SystemInfoMessage();
        assertTrue(info.parseMessage(r.getBody()));
        AppContext.setSystemInfo(info);
        SwingUtilities.invokeAndWait(() -> {
            main = new MainMenu(null);
            for (int i = 0; i < info.getMenuCount(); i++) main.addSystemMenu(info.getMenuContext(), info.getMenu(i).getName());
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> main.dispose());
        sc.close();
        tas.stop();
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k) && p.test(type.cast(k))) return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type, p) : null;
            if (t != null) return t;
        }
        return null;
    }

    static void click(Container c, String text) throws Exception
    {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        SwingUtilities.invokeAndWait(b::doClick);
    }

    static void menu(String name) throws Exception
    {
        for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
        {
            for (Component k : main.getJMenuBar().getMenu(i).getMenuComponents())
            {
                if (k instanceof JMenuItem && name.equals(((JMenuItem) k).getText())) SwingUtilities.invokeAndWait(((JMenuItem) k)::doClick);
            }
        }
    }

    /** Clicks a button that opens a modal dialog, then closes the dialog with the given title; returns its message. */
    static String clickAndDismiss(Container c, String text, String title) throws Exception
    {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 100; i++)
        {
            for (java.awt.Window w : java.awt.Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                {
                    JTextArea area = find((Container) w, JTextArea.class, x -> true);
                    javax.swing.JLabel label = find((Container) w, javax.swing.JLabel.class, x -> x.getText() != null && !x.getText().isEmpty());
                    String msg = area != null ? area.getText() : label == null ? "" : label.getText();
                    SwingUtilities.invokeAndWait(w::dispose);
                    return msg;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    @Test
    public void searchTheLogAndPageThroughTheResults() throws Exception
    {
        for (int i = 0; i < 24; i++) sc.sendRequest(0, 11, null, new com.minobex.sp.comm.xml.system.LogSearchRequest().toXml(true), 5000L);
        menu("Log Search");
        LogSearchFrame search = LogSearchFrame.getInstance();
        JTextField field = find(search, JTextField.class, x -> x.isEditable() && x.getText().isEmpty() && x.getParent() == search.getContentPane());
        SwingUtilities.invokeAndWait(() -> field.setText("x".repeat(256)));
        assertEquals("Search text length exceeded - maximum length 255.", clickAndDismiss(search, "Search", "Invalid Search Text"));
        SwingUtilities.invokeAndWait(() -> {
            field.setText("");
            find(search, JComboBox.class, x -> Integer.valueOf(25).equals(x.getItemAt(0))).setSelectedIndex(0);
        });
        click(search, "Search");
        LogSearchResultFrame result = LogSearchResultFrame.getInstance();
        JTextPane text = find(result, JTextPane.class, x -> true);
        assertTrue(text.getText(), text.getText().contains("TAS stand-in started"));
        click(result, "Next");
        assertTrue(text.getText(), text.getText().contains("Log search") && !text.getText().contains("TAS stand-in started"));
        click(result, "Previous");
        assertTrue(text.getText().contains("TAS stand-in started"));
    }
}
