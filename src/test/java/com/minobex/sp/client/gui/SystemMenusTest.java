package com.minobex.sp.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.product.coast.client.ConfigInfoCache;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Position;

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
        // one client directory a run: the client preferences stay where the first window test put them
        if (System.getProperty("client.dir") == null) System.setProperty("client.dir", Files.createTempDirectory("client").toString());
        new ClientSession(false, false, "127.0.0.1", 8080L, null);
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
        new ConfigInfoCache(); // as the product info reply makes it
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
        assertTrue(text.getText(), text.getText().matches("(?s).*\nsms \\S+ \\S+ Informational System: Log search.*")); // the user's name, then the severity
        click(result, "Previous");
        assertTrue(text.getText().contains("TAS stand-in started"));
    }

    @Test
    public void createModifyAndDeleteUserGroups() throws Exception
    {
        synchronized (tas.store)
        {
            tas.store.passwords.put("zed", "zedpw1"); // an account the login reply did not name
        }
        menu("User Groups");
        UserGroupAdminFrame groups = UserGroupAdminFrame.getInstance();
        assertTrue(groups.getRootPane().getActionMap().get("openHelp") != null); // what its Help button runs
        JList<?> available = find(groups, JList.class, x -> x.getModel().getSize() == 2 && "sms".equals(x.getModel().getElementAt(0).toString()) && "zed".equals(x.getModel().getElementAt(1).toString()));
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
        JList<?>[] shown = {null}; // looked for on the event thread: the window rebuilds its list there
        waitFor(() -> {
            try
            {
                SwingUtilities.invokeAndWait(() -> shown[0] = find(groups, JList.class, x -> x.getModel().getSize() == 2));
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
            return AppContext.userGroups.size() == 2 && shown[0] != null;
        });
        JList<?> list = shown[0];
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
        synchronized (tas.store)
        {
            tas.store.passwords.remove("zed");
        }
    }

    /** User Groups: a group another client adds is listed, and one it deletes is not listed again by the filter. */
    @Test
    public void groupsChangedElsewhereFollowInTheList() throws Exception
    {
        menu("User Groups");
        UserGroupAdminFrame groups = UserGroupAdminFrame.getInstance();
        com.minobex.sp.comm.xml.system.UserGroupInfo remote = new com.minobex.sp.comm.xml.system.UserGroupInfo();
        remote.setId(99);
        remote.setName("remote");
        Predicate<JList> listed = x -> java.util.stream.IntStream.range(0, x.getModel().getSize()).anyMatch(i -> "remote".equals(String.valueOf(x.getModel().getElementAt(i))));
        SwingUtilities.invokeAndWait(() -> groups.upsertGroup(remote)); // as the TAS's notification does
        assertTrue(find(groups, JList.class, listed) != null);
        SwingUtilities.invokeAndWait(() -> {
            groups.removeGroup(remote);
            groups.keyReleased(null); // a key in the filter field runs the filter again
        });
        assertTrue(find(groups, JList.class, listed) == null);
        SwingUtilities.invokeAndWait(groups::dispose);
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception
    {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    /** User Admin: a wrong confirmation is refused, then an account is created, shown, modified and deleted in the window. */
    @Test
    public void createViewModifyAndDeleteAUserInTheWindow() throws Exception
    {
        menu("User Admin");
        waitFor(() -> UserAdminFrame.getInstance() != null);
        UserAdminFrame admin = UserAdminFrame.getInstance();
        assertTrue(admin.getRootPane().getActionMap().get("openHelp") != null); // what its Help button runs
        JList<?> users = find(admin, JList.class, x -> true);
        waitFor(() -> users.getModel().getSize() == tas.store.passwords.size());
        press(admin, "Add a user to the system");
        answer("Add New User", "ann.b", "OK");
        waitFor(() -> find(admin, AbstractButton.class, x -> "Save the new user".equals(x.getToolTipText())) != null);
        JPasswordField password = find(admin, JPasswordField.class, x -> "The user's password".equals(x.getToolTipText()));
        JPasswordField confirm = find(admin, JPasswordField.class, x -> "Confirmation of the password".equals(x.getToolTipText()));
        SwingUtilities.invokeAndWait(() -> {
            password.setText("pass12");
            confirm.setText("pass13");
        });
        press(admin, "Save the new user");
        assertEquals("Passwords do not match", answer("Error", null, "OK"));
        assertTrue(tas.store.passwords.get("ann.b") == null);
        SwingUtilities.invokeAndWait(() -> confirm.setText("pass12"));
        click(admin, "Save the new user");
        assertEquals("pass12", tas.store.passwords.get("ann.b"));   // what ann.b's login checks
        ServerConnection annb = new ServerConnection("127.0.0.1", 8080, false);
        annb.start();
        SystemInfoMessage annbInfo = new SystemInfoMessage();
        assertTrue(annbInfo.parseMessage(annb.sendRequest(0, 1, null, new LoginRequest().toXml(true), 30000L, "ann.b", "pass12", "Client=GUI test").getBody()));
        annb.close();
        assertTrue(annbInfo.hasPermission(23) && !annbInfo.hasPermission(10) && !annbInfo.hasPermission(11)); // a User's own: its CSV editor is editable
        JTextField fullName = find(admin, JTextField.class, x -> "The user's full name".equals(x.getToolTipText()));
        waitFor(() -> "ann.b".equals(String.valueOf(users.getSelectedValue())) && "ann.b's Full Name".equals(fullName.getText())); // listed and viewed

        click(admin, "Edit");
        SwingUtilities.invokeAndWait(() -> fullName.setText("Ann Brown"));
        press(admin, "Save the user's changes");
        assertEquals("User \"ann.b\" successfully modified.", answer("Confirmation", null, "OK"));
        SwingUtilities.invokeAndWait(() -> users.clearSelection());
        SwingUtilities.invokeAndWait(() -> users.setSelectedIndex(users.getModel().getSize() - 1));
        waitFor(() -> "Ann Brown".equals(fullName.getText()));  // viewed again from the TAS

        press(admin, "Delete user(s) from the system");
        answer("Delete User(s)", null, "Yes");
        waitFor(() -> !tas.store.passwords.containsKey("ann.b") && users.getModel().getSize() == tas.store.passwords.size());
        SwingUtilities.invokeAndWait(admin::dispose);
    }

    /** User Admin: Cancel in edit mode shows the user's stored values again, not the discarded edit. */
    @Test
    public void cancellingAUserEditShowsTheStoredValues() throws Exception
    {
        menu("User Admin");
        waitFor(() -> UserAdminFrame.getInstance() != null);
        UserAdminFrame admin = UserAdminFrame.getInstance();
        JList<?> users = find(admin, JList.class, x -> true);
        waitFor(() -> users.getModel().getSize() == tas.store.passwords.size());
        JTextField fullName = find(admin, JTextField.class, x -> "The user's full name".equals(x.getToolTipText()));
        SwingUtilities.invokeAndWait(() -> users.setSelectedIndex(0));
        String stored = fullName.getText();
        click(admin, "Edit");
        SwingUtilities.invokeAndWait(() -> fullName.setText("Not Saved"));
        click(admin, "Cancel edit mode, discard changes");
        assertEquals(stored, fullName.getText());
        SwingUtilities.invokeAndWait(admin::dispose);
    }

    /** System > Change Password: a wrong old password is refused, then the TAS keeps the new one, which the next login checks. */
    @Test
    public void changeTheOwnPassword() throws Exception
    {
        try
        {
            for (Component k : main.getJMenuBar().getMenu(main.getJMenuBar().getMenuCount() - 2).getMenuComponents()) // System
            {
                if ("Change Password".equals(((JMenuItem) k).getText())) SwingUtilities.invokeLater(((JMenuItem) k)::doClick); // the dialog is modal
            }
            JDialog[] dialog = {null};
            waitFor(() -> (dialog[0] = (JDialog) java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog && "Change Password".equals(((JDialog) w).getTitle())).findFirst().orElse(null)) != null);
            Container form = find(dialog[0], JPasswordField.class, x -> true).getParent(); // old, new, confirmation
            JPasswordField[] fields = {(JPasswordField) form.getComponent(1), (JPasswordField) form.getComponent(3), (JPasswordField) form.getComponent(5)};
            SwingUtilities.invokeAndWait(() -> {
                fields[0].setText("wrong1");
                fields[1].setText("newpw1");
                fields[2].setText("newpw1");
            });
            press(dialog[0], "OK");
            assertEquals("The old password is not correct", answer("Error", null, "OK"));
            SwingUtilities.invokeAndWait(() -> fields[0].setText("sms123"));
            press(dialog[0], "OK");
            assertEquals("Password successfully changed.", answer("Confirmation", null, "OK"));
            assertEquals("newpw1", tas.store.passwords.get("sms"));
        }
        finally
        {
            synchronized (tas.store)
            {
                tas.store.passwords.put("sms", "sms123");
            }
        }
    }

    static void page(Container frame, String name) throws Exception
    {
        JTree tree = find(frame, JTree.class, x -> true);
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(tree.getNextMatch(name, 0, Position.Bias.Forward)));
    }

    /** Server Settings: Kafka with no topic is refused; Kafka and LDAP settings are saved on the TAS and read back from it. */
    @Test
    public void saveServerSettingsAndReadThemBack() throws Exception
    {
        menu("Server Settings");
        ServerSettingsFrame settings = ServerSettingsFrame.getInstance();
        page(settings, "Kafka");
        click(settings, "Enable Kafka Producer");
        SwingUtilities.invokeAndWait(() -> find(settings, JTextField.class, x -> String.valueOf(x.getToolTipText()).startsWith("The Kafka broker's address")).setText("broker1:9092"));
        press(settings, "Apply");
        assertEquals("At least one Topic should be configured.", answer("Error", null, "OK"));
        click(settings, "System Status");
        SwingUtilities.invokeAndWait(() -> find(settings, ServerSettingsFrame.TopicTextField.class, JTextField::isEnabled).setText("tas.status"));
        SwingUtilities.invokeAndWait(() -> find(settings, JTextArea.class, x -> String.valueOf(x.getToolTipText()).startsWith("A collection of key=value pairs")).setText("linger.ms=5\nacks=all"));
        page(settings, "User-Auth");
        SwingUtilities.invokeAndWait(() -> find(settings, JComboBox.class, x -> x.getItemCount() == 6).setSelectedItem("LDAP"));
        LdapPanel ldap = find(settings, LdapPanel.class, x -> true);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ldap.getComponent(1)).setText("10.1.1.5");
            find(ldap, JTextField.class, x -> x.getToolTipText() != null && x.getToolTipText().contains("$user")).setText("$user@lab.local");
        });
        click(settings, "OK");
        waitFor(() -> settings.getParent() == null);  // closed after the save

        menu("Server Settings");
        ServerSettingsFrame again = ServerSettingsFrame.getInstance();
        page(again, "Kafka");
        assertTrue(find(again, JCheckBox.class, x -> "Enable Kafka Producer".equals(x.getText())).isSelected());
        assertEquals("broker1:9092", find(again, JTextField.class, x -> String.valueOf(x.getToolTipText()).startsWith("The Kafka broker's address")).getText());
        assertEquals("tas.status", find(again, ServerSettingsFrame.TopicTextField.class, JTextField::isEnabled).getText());
        assertEquals("linger.ms=5\nacks=all", find(again, JTextArea.class, x -> String.valueOf(x.getToolTipText()).startsWith("A collection of key=value pairs")).getText());
        page(again, "User-Auth");
        assertEquals("LDAP", find(again, JComboBox.class, x -> x.getItemCount() == 6).getSelectedItem());
        assertEquals("10.1.1.5", ((JTextField) find(again, LdapPanel.class, x -> true).getComponent(1)).getText());
        SwingUtilities.invokeAndWait(() -> {
            find(again, JComboBox.class, x -> x.getItemCount() == 6).setSelectedItem("TACACS+");
            ((JTextField) find(again, TacacsPanel.class, x -> true).getComponent(1)).setText("tacacs.lab.local");
            ((JPasswordField) find(again, TacacsPanel.class, x -> true).getComponent(5)).setText("s3cret");
        });
        press(again, "OK"); // a host name is taken
        waitFor(() -> again.getParent() == null);
    }

    /** The field that follows the label in a form. */
    static Component after(Container form, String label)
    {
        for (int i = 0; i < form.getComponentCount() - 1; i++)
        {
            if (form.getComponent(i) instanceof JLabel && label.equals(((JLabel) form.getComponent(i)).getText())) return form.getComponent(i + 1);
        }
        throw new AssertionError("no " + label);
    }

    /** User auth by OIDC: refused without automatic account creation; its client secret is kept encrypted on the TAS and shown in clear. */
    @Test
    public void oidcClientSecretIsKeptEncrypted() throws Exception
    {
        menu("Server Settings");
        ServerSettingsFrame settings = ServerSettingsFrame.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            find(settings, JComboBox.class, x -> x.getItemCount() == 6).setSelectedItem("OIDC");
            OidcSettingsPanel form = find(settings, OidcPanel.class, x -> true).form;
            ((JTextField) after(form, "Auth URL")).setText("https://idp.lab/auth");
            ((JTextField) after(form, "Token URL")).setText("https://idp.lab/token");
            ((JTextField) after(form, "Client ID")).setText("landslide");
            ((JTextField) after(form, "Client Secret")).setText("s3cret");
            ((JTextField) after(form, "Info URL")).setText("https://idp.lab/userinfo");
        });
        press(settings, "OK");
        assertTrue(answer("Error", null, "OK").startsWith("OIDC Authentication Method can be selected when"));
        click(settings, "Automatic Creation of User Accounts Upon Login");
        click(settings, "OK");
        waitFor(() -> settings.getParent() == null);

        RequestBuilder read = new RequestBuilder();
        read.setOperation(1);
        read.setBody(new ParamList().toXml());
        ImportResponse kept = new ImportResponse();
        assertTrue(kept.parse(sc.sendRequest(0, 17, null, read.build(true), 10000L).getBody()));
        String secret = kept.getParams().stream().filter(p -> p.getKey().equals("oidc.athtcs")).findFirst().get().getValue();
        assertTrue(secret, !secret.isEmpty() && !secret.contains("s3cret"));

        menu("Server Settings");
        ServerSettingsFrame again = ServerSettingsFrame.getInstance();
        assertEquals("OIDC", find(again, JComboBox.class, x -> x.getItemCount() == 6).getSelectedItem());
        assertEquals("s3cret", new String(((JPasswordField) after(find(again, OidcPanel.class, x -> true).form, "Client Secret")).getPassword()));
        SwingUtilities.invokeAndWait(() -> find(again, JComboBox.class, x -> x.getItemCount() == 6).setSelectedItem("Default"));
        click(again, "OK");
        waitFor(() -> again.getParent() == null);
    }

    /** OIDC query parameters: a key added after a removal does not repeat a key still listed. */
    @Test
    public void oidcQueryKeysAddedAfterARemovalStayDistinct() throws Exception
    {
        menu("Server Settings");
        ServerSettingsFrame settings = ServerSettingsFrame.getInstance();
        SwingUtilities.invokeAndWait(() -> find(settings, JComboBox.class, x -> x.getItemCount() == 6).setSelectedItem("OIDC"));
        OidcSettingsPanel form = find(settings, OidcPanel.class, x -> true).form;
        JTable table = find(form, JTable.class, x -> true);
        int rows = table.getRowCount();
        click(form, "Add");
        click(form, "Add");
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(rows, rows));
        click(form, "Remove");
        click(form, "Add"); // its preview takes every key
        java.util.Set<Object> keys = new java.util.HashSet<>();
        for (int i = 0; i < table.getRowCount(); i++) keys.add(table.getValueAt(i, 0));
        assertEquals(rows + 2, keys.size());
        click(settings, "Cancel");
        waitFor(() -> settings.getParent() == null);
    }

    /** Client Settings: the graph grid and the window mode are saved and applied; another look and feel is warned about. */
    @Test
    public void changeAndSaveClientSettings() throws Exception
    {
        ClientPreferences prefs = ClientPreferences.getInstance();
        try
        {
            menu("Client Settings");
            ClientSettingsFrame frame = ClientSettingsFrame.getInstance();
            page(frame, "Directories");
            assertTrue(find(frame, AbstractButton.class, x -> "Show hidden files and folders in file choosers".equals(x.getText())).isShowing());
            page(frame, "Graphing");
            click(frame, "Show the grid in graphs");
            page(frame, "Appearance");
            SwingUtilities.invokeAndWait(() -> {
                find(frame, JComboBox.class, x -> "Maximize".equals(x.getItemAt(1))).setSelectedIndex(1);
                find(frame, JComboBox.class, x -> "Minimized".equals(x.getItemAt(0))).setSelectedIndex(0);
                JComboBox<?> looks = find(frame, JComboBox.class, x -> x.getItemCount() > 0 && x.getItemAt(0) instanceof NameValue);
                for (int i = 0; i < looks.getItemCount(); i++)
                {
                    if ("Nimbus".equals(((NameValue) looks.getItemAt(i)).getValue())) looks.setSelectedIndex(i);
                }
            });
            press(frame, "OK");
            assertTrue(answer("Warning", null, "OK").startsWith("Look and Feel Change Requested"));
            waitFor(() -> frame.getParent() == null);
            assertEquals("true", prefs.get("GRP.grid"));
            assertEquals("Maximize", prefs.get("DT.mode"));
            waitFor(() -> "Nimbus".equals(UIManager.getLookAndFeel().getName()));
            menu("Log Search");
            assertTrue(LogSearchFrame.getInstance().isMaximum());
            SwingUtilities.invokeAndWait(main::display); // the next login's
            assertTrue(!(RealTimeLogPanel.getInstance().getParent() instanceof javax.swing.JSplitPane)); // minimized
        }
        finally
        {
            SwingUtilities.invokeAndWait(() -> {
                if (LogSearchFrame.getInstance() != null) LogSearchFrame.getInstance().dispose();
                prefs.remove("GRP.grid");
                prefs.remove("DT.mode");
                prefs.remove("LnF");
                prefs.remove("RTL.startup");
                main.showLogs();
                main.setWindowMode(null);
                MainMenu.setLookAndFeel();
            });
        }
    }
}
