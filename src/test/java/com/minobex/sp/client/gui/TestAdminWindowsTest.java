package com.minobex.sp.client.gui;

import static com.minobex.sp.client.gui.SystemMenusTest.answer;
import static com.minobex.sp.client.gui.SystemMenusTest.click;
import static com.minobex.sp.client.gui.SystemMenusTest.find;
import static com.minobex.sp.client.gui.SystemMenusTest.press;
import static com.minobex.sp.client.gui.SystemMenusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.SshClient;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.SutAdminFrame;
import com.minobex.sp.product.coast.client.SystemUnderTestAdminInit;
import com.minobex.sp.product.coast.client.SystemUnderTestPoolAdminInit;
import com.minobex.sp.product.coast.client.TestServerAdminInit;
import com.minobex.sp.product.coast.client.tsconfig.CertFilesDialog;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastInfoRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Tests menu's SUT and test server windows, opened on the main window as the menu wrappers open them (DISPLAY=:99). */
public class TestAdminWindowsTest
{
    @BeforeClass
    public static void login() throws Exception
    {
        SystemMenusTest.login();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        SystemMenusTest.stop();
    }

    /** The product information (as the product login reads it) fills the cache; returns its SUTs as name/ip. */
    private static List<String> productInfo()
    {
        CoastInfoRspMessage info = new CoastInfoRspMessage();
        info.parseMessage(ServerConnection.getInstance().send(0, 1, "PRODUCT", new CoastInfoReqMessage().formatMessage(true), 15000L).getBody());
        List<String> suts = new ArrayList<>();
        for (Object s : info.getSutList()) suts.add(((SutInfo) s).getName() + "/" + ((SutInfo) s).getIp());
        new ConfigInfoCache().setSuts(info.getSutList()); // the cache keeps the list; config changes edit it on the EDT
        return suts;
    }

    private static SutAdminFrame openSuts() throws Exception
    {
        productInfo();
        SwingUtilities.invokeAndWait(() -> MainMenu.getInstance().addInternalFrame(new SystemUnderTestAdminInit().createMenuFrameInstance(), null));
        return SutAdminFrame.getInstance();
    }

    static Window window(String title) throws Exception
    {
        Window[] found = {null};
        waitFor(() -> {
            for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    static void type(java.awt.Container c, String tip, String text) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> find(c, JTextField.class, x -> tip.equals(x.getToolTipText())).setText(text));
    }

    /** SUT Pools lists the pools by name; the one selected there is the one shown, whatever the TAS's order. */
    @Test
    public void theSelectedSutPoolIsTheOneShown() throws Exception
    {
        productInfo();
        List<SutPoolInfo> pools = new ArrayList<>();
        for (String name : new String[] {"zeta", "alpha"}) // the TAS's order: by id
        {
            SutPoolInfo pool = new SutPoolInfo();
            pool.setId(pools.size() + 1);
            pool.setName(name);
            pools.add(pool);
        }
        ConfigInfoCache.getInstance().setSutPools(pools);
        JInternalFrame[] frame = {null};
        SwingUtilities.invokeAndWait(() -> MainMenu.getInstance().addInternalFrame(frame[0] = new SystemUnderTestPoolAdminInit().createMenuFrameInstance(), null));
        JList<?> list = find(frame[0], JList.class, x -> x.getModel().getSize() == 2 && "alpha".equals(x.getModel().getElementAt(0).toString()));
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        assertTrue(find(frame[0], JTextField.class, x -> "alpha".equals(x.getText())) != null);
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    @Test
    public void addModifyAndDeleteASutRefusingAnEmptyName() throws Exception
    {
        SutAdminFrame suts = openSuts();
        press(suts, "Add a SUT to the system");
        press(window("Add New System Under Test"), "OK");
        assertEquals("Invalid SUT Name\nNo leading or trailing spaces\nMaximum length 64 characters", answer("Error", null, "OK"));
        answer("Add New System Under Test", "sut1", "OK");
        type(suts, "The SUT's testing IP Address", "10.1.1.1");
        type(suts, "The SUT's management/admin IP Address", "10.1.1.2");
        click(suts, "Save the new SUT");
        assertEquals(List.of("sut1/10.1.1.1"), productInfo());

        SwingUtilities.invokeAndWait(suts::dispose);
        SutAdminFrame again = openSuts();
        JList<?> list = find(again, JList.class, x -> x.getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        click(again, "Edit the SUT");
        type(again, "The SUT's testing IP Address", "10.1.1.3");
        click(again, "Save the SUT changes");
        assertEquals(List.of("sut1/10.1.1.3"), productInfo());

        press(again, "Delete SUT(s) from the system");
        answer("Delete SUT", null, "Yes");
        waitFor(() -> productInfo().isEmpty());
        SwingUtilities.invokeAndWait(again::dispose);
    }

    /** The TS's certificate files over SSH (the SSH stand-in on this machine stands for the TS), as TS Administration opens them. */
    @Test
    public void listAndDeleteCertificateFilesOnATsAfterAWrongPassword() throws Exception
    {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());  // a home that knows no host key
        SshClient setup = new SshClient("127.0.0.1", 2222, "cfguser", "Cfg-user1");
        java.util.concurrent.FutureTask<String> login = new java.util.concurrent.FutureTask<>(setup::login);
        new Thread(login).start();
        window("SSH Host Key");
        Thread.sleep(200);  // shown off the event thread, the dialog resets its value when its shown event comes
        assertTrue(answer("SSH Host Key", null, "Yes").startsWith("The authenticity of host '[127.0.0.1]:2222' can't be established."));  // accepted once
        assertEquals(null, login.get());
        // one hop on (as through a jump host), to the same box: its key is known, and the password logs in again
        assertEquals(null, java.util.concurrent.CompletableFuture.supplyAsync(() -> setup.innerLogin("127.0.0.1", 2222)).get(60, java.util.concurrent.TimeUnit.SECONDS));
        setup.execCommand("mkdir -p /home/cfguser/rsa && rm -f /home/cfguser/rsa/* && echo x > /home/cfguser/rsa/ts1.pem");
        setup.close();
        TsInfo ts = new TsInfo();
        ts.setName("ts1");
        ts.setSshAddr("127.0.0.1");
        ts.setSshPort(2222);
        SSEJInternalFrame admin = new SSEJInternalFrame("Test Server Administration");
        SwingUtilities.invokeAndWait(() -> MainMenu.getInstance().addInternalFrame(admin, null));
        SwingUtilities.invokeLater(() -> new CertFilesDialog(MainMenu.getInstance(), admin, ts, "127.0.0.1"));
        answer("Login to Manage Certificate Files", "wrong", "OK");
        answer("Error!", null, "Yes");
        answer("Login to Manage Certificate Files", "Cfg-user1", "OK");
        JInternalFrame[] view = {null};
        waitFor(() -> {
            for (JInternalFrame f : MainMenu.getInstance().getDesktop().getAllFrames()) if (f.getTitle().startsWith("Manage Certificate Files on TS ts1")) view[0] = f;
            return view[0] != null && find(view[0], JTable.class, t -> t.getRowCount() == 1) != null;
        });
        JTable files = find(view[0], JTable.class, t -> true);
        assertEquals("ts1.pem", files.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> files.setRowSelectionInterval(0, 0));
        press(view[0], "Delete");
        answer("Confirmation", null, "Yes");
        assertEquals("All files deleted", answer("Confirmation", null, "OK"));
        waitFor(() -> files.getRowCount() == 0);
        click(view[0], "Close");
    }

    /** TS Administration, with this test licensing test servers (the stand-in's login licenses none): add (an empty name refused), rename, delete. */
    @Test
    public void addRenameAndDeleteATestServerRefusingAnEmptyName() throws Exception
    {
        LoginRequest lr = new LoginRequest();
        lr.setIncludeSystemInfo(true);
        SystemInfoMessage info = new SystemInfoMessage();
        info.parseMessage(ServerConnection.getInstance().sendLoginRequest(0, 1, null, lr.toXml(true), 30000L, "sms", "sms123", "Client=GUI test").getBody());
        info.getProperties().put("max_ts", "4");
        AppContext.setSystemInfo(info);
        productInfo();
        JInternalFrame[] frame = {null};
        SwingUtilities.invokeAndWait(() -> MainMenu.getInstance().addInternalFrame(frame[0] = new TestServerAdminInit().createMenuFrameInstance(), null));
        JList<?> servers = find(frame[0], JList.class, x -> true);
        press(frame[0], "Add a new Test Server");
        Window add = window("Add New Test Server");
        type(add, "Enter the Management IP Address of the TS", "127.0.0.1");
        press(add, "OK");
        assertEquals("Invalid Test Server Name", answer("Error", null, "OK"));
        answer("Add New Test Server", "ts1", "OK");
        waitFor(() -> servers.getModel().getSize() == 1 && "ts1".equals(servers.getModel().getElementAt(0).toString()));

        SwingUtilities.invokeAndWait(() -> servers.setSelectedIndex(0));
        // the TS shows without a fault, so an edit can be applied
        javax.swing.AbstractButton apply = find(frame[0], javax.swing.AbstractButton.class, b -> "Apply".equals(b.getText()));
        type(frame[0], "Enter the Management IP Address of the TS", "127.0.0.2");
        waitFor(apply::isEnabled);
        click(frame[0], "Apply");
        waitFor(() -> !apply.isEnabled() && !frame[0].getTitle().contains("edits pending"));
        // Upgrade opens its window on the desktop; closing it gives TS Administration back
        press(frame[0], "Upgrade the selected Test Server");
        answer("Confirmation", null, "Yes");
        answer("Warning", null, "OK");
        JInternalFrame[] upgrade = {null};
        waitFor(() -> {
            for (JInternalFrame f : MainMenu.getInstance().getDesktop().getAllFrames()) if ("Upgrade Test Server".equals(f.getTitle()) && f.isVisible()) upgrade[0] = f;
            return upgrade[0] != null;
        });
        click(upgrade[0], "Close");
        waitFor(() -> frame[0].isClosable() && !frame[0].getGlassPane().isVisible());
        // Logs asks how to reach the TS
        press(frame[0], "Logs");
        answer("Login to TS ts1", null, "Cancel");
        waitFor(frame[0]::isClosable);

        press(frame[0], "Rename the selected Test Server");
        answer("Rename Test Server", "ts2", "OK");
        waitFor(() -> "ts2".equals(servers.getModel().getElementAt(0).toString()));

        // an SSH address applied is kept: reopened, its box is ticked and filled
        click(frame[0], "SSH Address");
        JFormattedTextField ssh = find(frame[0], JFormattedTextField.class, x -> "Enter the SSH IP Address of the TS".equals(x.getToolTipText()));
        SwingUtilities.invokeAndWait(() -> ssh.setValue("127.0.0.3"));  // typed and committed (Enter)
        waitFor(apply::isEnabled);
        click(frame[0], "Apply");
        waitFor(() -> !apply.isEnabled() && !frame[0].getTitle().contains("edits pending"));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        SwingUtilities.invokeAndWait(() -> MainMenu.getInstance().addInternalFrame(frame[0] = new TestServerAdminInit().createMenuFrameInstance(), null));
        JList<?> reopened = find(frame[0], JList.class, x -> true);
        waitFor(() -> reopened.getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> reopened.setSelectedIndex(0));
        waitFor(() -> "127.0.0.3".equals(find(frame[0], JTextField.class, x -> "Enter the SSH IP Address of the TS".equals(x.getToolTipText())).getText()));
        assertTrue(find(frame[0], JCheckBox.class, x -> "SSH Address".equals(x.getText())).isSelected());

        press(frame[0], "Delete the selected Test Server");
        answer("Delete TS", null, "Yes");
        waitFor(() -> reopened.getModel().getSize() == 0);
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
