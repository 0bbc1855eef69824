package com.minobex.sp.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.AccountInfo;
import com.minobex.sp.comm.xml.system.AddAccountRequest;
import com.minobex.sp.comm.xml.system.BitFlags;
import com.minobex.sp.comm.xml.system.DeleteAccountRequest;
import com.minobex.sp.comm.xml.system.ListAccountsResponse;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.UpdateAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountResponse;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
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
            main.display();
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
        waitFor(() -> find(c, AbstractButton.class, x -> x.isEnabled() && (text.equals(x.getText()) || text.equals(x.getToolTipText()))) != null);
        AbstractButton b = find(c, AbstractButton.class, x -> x.isEnabled() && (text.equals(x.getText()) || text.equals(x.getToolTipText())));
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

    /** Clicks, without waiting, a button found by its text or tool tip (one that opens a modal dialog). */
    static void press(Container c, String textOrTip) throws Exception
    {
        Predicate<AbstractButton> p = x -> x.isEnabled() && (textOrTip.equals(x.getText()) || textOrTip.equals(x.getToolTipText()));
        waitFor(() -> find(c, AbstractButton.class, p) != null);
        SwingUtilities.invokeLater(find(c, AbstractButton.class, p)::doClick);
    }

    /** Waits for the dialog with the title, types into its text field when text is given, presses the button; returns the message. */
    static String answer(String title, String text, String button) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            for (java.awt.Window w : java.awt.Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                {
                    JOptionPane pane = find((Container) w, JOptionPane.class, x -> true);
                    JTextField field = find((Container) w, JTextField.class, x -> true);
                    if (text != null) SwingUtilities.invokeAndWait(() -> field.setText(text));
                    click((Container) w, button);
                    return pane == null || !(pane.getMessage() instanceof String) ? null : (String) pane.getMessage();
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
        press(search, "Search");
        assertEquals("Search text length exceeded - maximum length 255.", answer("Invalid Search Text", null, "OK"));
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

    @Test
    public void createModifyAndDeleteUserGroups() throws Exception
    {
        menu("User Groups");
        UserGroupAdminFrame groups = UserGroupAdminFrame.getInstance();
        JList<?> available = find(groups, JList.class, x -> x.getModel().getSize() == 1 && "sms".equals(x.getModel().getElementAt(0).toString()));
        for (String name : new String[] {"lab", "field"})
        {
            press(groups, "Add a user group to the system");
            answer("Add New User Group", name, "OK");
            if (name.equals("lab"))
            {
                press(groups, "Save");
                assertEquals("Invalid User Group, at least one user is required", answer("Error", null, "OK"));
                SwingUtilities.invokeAndWait(() -> available.setSelectedIndex(0));
                click(groups, "Add selected users to the group (also double-click or drag and drop)");
            }
            click(groups, "Save"); // a new group starts with the shown group's users
        }
        waitFor(() -> AppContext.userGroups.size() == 2);
        JList<?> list = find(groups, JList.class, x -> x.getModel().getSize() == 2);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        click(groups, "Edit");
        SwingUtilities.invokeAndWait(() -> find(groups, JTextField.class, x -> "lab".equals(x.getText())).setText("lab2"));
        press(groups, "Save");
        answer("Confirmation", null, "OK");
        waitFor(() -> AppContext.getUserGroup(1).getName().equals("lab2"));
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        press(groups, "Delete user group(s) from the system");
        answer("Delete User Group(s)", null, "Yes");
        waitFor(() -> AppContext.userGroups.size() == 1);
        assertEquals("lab2", AppContext.userGroups.get(0).getName());
        assertEquals(java.util.List.of(1), AppContext.userGroups.get(0).getUsers());
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception
    {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    /** The account requests UserAdminFrame sends (the frame itself waits for ConfigInfoCache to build). */
    @Test
    public void createModifyViewListAndDeleteAccounts() throws Exception
    {
        for (String[] u : new String[][] {{"ann.b", "abc"}, {"ann.b", "pass12"}, {"carl", "word34"}})
        {
            AccountInfo a = new AccountInfo();
            a.setUserName(u[0]);
            a.setPassword(u[1]);
            a.setPrivilegeLevel(2);
            a.setPrivileges(BitFlags.getInstance().getPrivilegeBits(2));
            AddAccountRequest add = new AddAccountRequest();
            add.setAccount(a);
            ServerResponse r = sc.send(0, 4, null, add.toXml(true), 15000L);
            assertEquals(r.getMessage(), u[1].equals("abc") ? 400 : 201, r.getStatus());
        }
        ListAccountsResponse list = new ListAccountsResponse();
        assertTrue(list.parse(sc.send(0, 8, null, null, 10000L).getBody()));
        assertEquals(3, list.getCount().intValue());
        assertEquals("carl", list.getEntry(2).getUserName());

        ViewAccountRequest view = new ViewAccountRequest();
        view.userName = "carl";
        ViewAccountResponse shown = new ViewAccountResponse();
        assertTrue(shown.parse(sc.send(0, 7, null, view.toXml(true), 15000L).getBody()));
        AccountInfo carl = shown.getAccount();
        assertEquals("Power User", BitFlags.getInstance().getLevelName(carl.getPrivilegeLevel()));
        carl.setFullName("Carl C");
        carl.setPassword("new567");
        UpdateAccountRequest update = new UpdateAccountRequest();
        update.setAccount(carl);
        assertEquals(200, sc.send(0, 5, null, update.toXml(true), 15000L).getStatus());
        ServerConnection other = new ServerConnection("127.0.0.1", 8080, false);
        other.start();
        assertEquals(200, other.sendLoginRequest(0, 1, null, new LoginRequest().toXml(true), 5000L, "carl", "new567", "test").getStatus());
        other.close();

        DeleteAccountRequest delete = new DeleteAccountRequest();
        delete.setId(list.getEntry(1).getId());
        delete.setUserName("ann.b");
        assertEquals(200, sc.send(0, 6, null, delete.toXml(true), 15000L).getStatus());
        ListAccountsResponse after = new ListAccountsResponse();
        assertTrue(after.parse(sc.send(0, 8, null, null, 10000L).getBody()));
        assertEquals("carl", after.getEntry(after.getCount() - 1).getUserName());
        assertEquals(2, after.getCount().intValue());
    }
}
