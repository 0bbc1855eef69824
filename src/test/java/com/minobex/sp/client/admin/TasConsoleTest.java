package com.minobex.sp.client.admin;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The console's jobs run as its menus run them, against the SSH stand-in. */
public class TasConsoleTest extends StandIn {
    Gui gui;
    TasConsole console;

    @Before
    public void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // the console's SSH port setting points it at the stand-in
        File settings = new File(System.getProperty("user.home"), ".tas/127.0.0.1_settings.pro");
        settings.getParentFile().mkdirs();
        Files.write(settings.toPath(), ("sshPort=" + PORT + "\n").getBytes());
        gui = new Gui();
        console = new TasConsole("127.0.0.1", gui);
    }

    @After
    public void close() throws Exception {
        finish(console);
        console.manager.disconnect();
        sh("rm -f /usr/sms/data/.tas.active");
    }

    private void login() {
        assertTrue(console.manager.connect(PASSWORD, PORT));
        gui.loggedIn = true;
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() throws Exception {
        SwingUtilities.invokeLater(() -> console.promptForLogin(false, false));
        Window w = await("Enter Password and Port");
        JOptionPane pane = find(w, JOptionPane.class, null);
        JPasswordField password = find(w, JPasswordField.class, null);
        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
        answer("Error", JOptionPane.OK_OPTION);
        assertTrue(w.isShowing());
        SwingUtilities.invokeAndWait(() -> password.setText("wrong"));
        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
        answer("Login error", JOptionPane.OK_OPTION);
        finish(console);
        assertFalse(gui.loggedIn);

        SwingUtilities.invokeLater(() -> console.promptForLogin(false, false));
        Window w2 = await("Enter Password and Port");
        SwingUtilities.invokeAndWait(() -> find(w2, JPasswordField.class, null).setText(PASSWORD));
        SwingUtilities.invokeLater(() -> find(w2, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION));
        for (int i = 0; i < 900 && !gui.log.toString().contains("Ready"); i++) Thread.sleep(100);
        assertTrue(gui.loggedIn);
        assertTrue(gui.log.toString().contains("Scheduled Backup is"));
        assertFalse(gui.log.toString().contains("does not match TAS version"));
        assertNotNull(gui.running);
    }

    /** A host key other than the one known: each login (SCP and SSH) shows the warning, and answered No the login fails */
    @Test
    public void loginWarnsOfAChangedHostKey() throws Exception {
        File known = new File(System.getProperty("user.home"), ".ssh/known_hosts");
        byte[] kept = Files.readAllBytes(known.toPath());
        com.jcraft.jsch.KeyPair other = com.jcraft.jsch.KeyPair.genKeyPair(new com.jcraft.jsch.JSch(), com.jcraft.jsch.KeyPair.ED25519);
        Files.write(known.toPath(), ("[127.0.0.1]:" + PORT + " ssh-ed25519 " + java.util.Base64.getEncoder().encodeToString(other.getPublicKeyBlob()) + "\n").getBytes());
        try {
            java.util.concurrent.FutureTask<Boolean> login = new java.util.concurrent.FutureTask<>(() -> console.manager.connect(PASSWORD, PORT));
            new Thread(login).start();
            for (int i = 0; i < 2; i++) {
                assertTrue(String.valueOf(find(await("SSH Host Key"), JOptionPane.class, null).getMessage()).contains("REMOTE HOST IDENTIFICATION HAS CHANGED"));
                answer("SSH Host Key", JOptionPane.NO_OPTION);
            }
            assertFalse(login.get());
        } finally {
            Files.write(known.toPath(), kept);
        }
    }

    /** With no password the SSH session logs in with the user's key (~/.ssh/id_rsa), once the stand-in lists it for cfguser */
    @Test
    public void loginWithTheUsersKeyWhenNoPassword() throws Exception {
        com.jcraft.jsch.KeyPair key = com.jcraft.jsch.KeyPair.genKeyPair(new com.jcraft.jsch.JSch(), com.jcraft.jsch.KeyPair.RSA, 3072);
        key.writePrivateKey(new File(System.getProperty("user.home"), ".ssh/id_rsa").getPath());
        java.io.ByteArrayOutputStream pub = new java.io.ByteArrayOutputStream();
        key.writePublicKey(pub, "tas-console-test");
        sh("mkdir -p -m 700 ~/.ssh && echo '" + pub.toString().trim() + "' >> ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys");
        com.minobex.sp.ssh.SshSession session = new com.minobex.sp.ssh.SshSession("127.0.0.1", PORT, "cfguser", null);
        try {
            assertNull(session.connectSession());
            assertTrue(session.isConnected());
        } finally {
            session.disconnect();
            sh("sed -i '/ tas-console-test$/d' ~/.ssh/authorized_keys");
        }
    }

    @Test
    public void start() throws Exception {
        login();
        tas.forceStopTas();
        console.startTas();
        finish(console);
        assertEquals(Boolean.TRUE, gui.running);
        assertTrue(sh("tascheck").contains("TAS is running"));
    }

    @Test
    public void stopAsksBeforeForcingAnActiveTas() throws Exception {
        login();
        tas.startTas();
        sh("touch /usr/sms/data/.tas.active");
        console.stopTas();
        answer("Force Shutdown?", JOptionPane.YES_OPTION);
        finish(console);
        assertEquals(Boolean.FALSE, gui.running);
        assertTrue(sh("tascheck").contains("not running"));
    }

    @Test
    public void restart() throws Exception {
        login();
        tas.startTas();
        String before = sh("cat /usr/sms/data/.tas.pid");
        console.restartTas();
        finish(console);
        assertEquals(Boolean.TRUE, gui.running);
        assertNotEquals(before, sh("cat /usr/sms/data/.tas.pid"));
    }

    @Test
    public void terminate() throws Exception {
        login();
        tas.startTas();
        console.terminateTas();
        finish(console);
        assertEquals(Boolean.FALSE, gui.running);
        assertFalse(tas.isTasRunning(false));
    }

    @Test
    public void refresh() throws Exception {
        login();
        tas.startTas();
        console.refreshStatus();
        finish(console);
        assertEquals(Boolean.TRUE, gui.running);
        assertTrue(gui.log.toString().contains("TAS is running"));
    }

    @Test
    public void reboot() throws Exception {
        login();
        tas.startTas();
        int mark = logMark();
        console.rebootSystem();
        finish(console);
        assertFalse(gui.loggedIn);
        assertTrue(gui.log.toString().contains("system rebooting"));
        assertTrue(logSince(mark).contains("Reboot requested"));
        assertFalse(tas.isTasRunning(false));
    }

    @Test
    public void backupWithLocalCopy() throws Exception {
        login();
        File copy = new File(Files.createTempDirectory("tas").toFile(), "full.tar.gz");
        SwingUtilities.invokeLater(console::showBackupDialog);
        Window w = await("Backup TAS");
        SwingUtilities.invokeAndWait(() -> {
            find(w, JComboBox.class, null).setSelectedItem("Full");
            find(w, JCheckBox.class, "Save a local copy").setSelected(true);
            find(w, JTextField.class, null).setText(copy.getPath());
        });
        click(w, "Backup");
        finish(console);
        assertTrue(gui.log.toString().contains("Backup Complete"));
        assertTrue(copy.length() > 0);
        assertTrue(sh("ls /usr/sms/data/backups").contains("TAS_"));
    }

    /** Asks for a full backup, none kept on the TAS, with a local copy that cannot be written */
    private static void chooseFullBackupWithUnwritableLocalCopy(Window w) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            find(w, JComboBox.class, null).setSelectedItem("Full");
            find(w, JCheckBox.class, "Keep a copy on the TAS").setSelected(false);
            find(w, JCheckBox.class, "Save a local copy").setSelected(true);
            find(w, JTextField.class, null).setText("/proc/full.tar.gz");
        });
    }

    /** The local copy failed and the one backup made since before is still on the TAS; it is then removed */
    private void assertBackupKeptOnTas(String before) throws Exception {
        assertTrue(gui.log.toString().contains("Transfer error"));
        java.util.List<String> kept = new java.util.ArrayList<>(java.util.Arrays.asList(sh("ls /usr/sms/data/backups").split("\\s+")));
        kept.removeAll(java.util.Arrays.asList(before.split("\\s+")));
        assertEquals(1, kept.size());
        sh("rm -f /usr/sms/data/backups/" + kept.get(0));
    }

    /** A local copy that cannot be written leaves the backup on the TAS, though no copy is to be kept there */
    @Test
    public void backupKeepsTasCopyWhenLocalCopyFails() throws Exception {
        login();
        String before = sh("ls /usr/sms/data/backups");
        SwingUtilities.invokeLater(console::showBackupDialog);
        Window w = await("Backup TAS");
        chooseFullBackupWithUnwritableLocalCopy(w);
        click(w, "Backup");
        finish(console);
        assertBackupKeptOnTas(before);
    }

    /** The same in Step 3 of the upgrade (which stops here: no upgrade file was chosen) */
    @Test
    public void upgradeBackupKeepsTasCopyWhenLocalCopyFails() throws Exception {
        login();
        String before = sh("ls /usr/sms/data/backups");
        SwingUtilities.invokeLater(() -> console.startBackupStep(0));
        Window w = await("Step 3. Backup TAS");
        chooseFullBackupWithUnwritableLocalCopy(w);
        click(w, "Backup");
        answer("Error", JOptionPane.OK_OPTION);
        finish(console);
        assertBackupKeptOnTas(before);
    }

    /** A bare file name has no folder to check: the dialog says so */
    @Test
    public void backupRefusesBareLocalFileName() throws Exception {
        login();
        SwingUtilities.invokeLater(console::showBackupDialog);
        Window w = await("Backup TAS");
        SwingUtilities.invokeAndWait(() -> {
            find(w, JCheckBox.class, "Save a local copy").setSelected(true);
            find(w, JTextField.class, null).setText("TAS.bck");
        });
        click(w, "Backup");
        assertEquals("Invalid Local File", find(await("Error"), JOptionPane.class, null).getMessage());
        answer("Error", JOptionPane.OK_OPTION);
        click(w, "Cancel");
    }

    @Test
    public void editSettings() throws Exception {
        login();
        SwingUtilities.invokeLater(console::downloadSettings);
        answer("Warning", "Continue");
        Window w = await("Edit TAS Settings");
        JTextArea editor = find(w, JTextArea.class, null);
        SwingUtilities.invokeAndWait(() -> editor.setText(editor.getText().replaceAll("logLevel=\\w+", "logLevel=FINEST")));
        click(w, "Save");
        answer("Restart Reminder", JOptionPane.OK_OPTION);
        finish(console);
        assertTrue(sh("cat /usr/sms/data/settings.pro").contains("logLevel=FINEST"));
        assertFalse(sh("ls /usr/sms/data/licenses").contains("settings.tmp"));

        // an emptied editor stays empty, so the console refuses it and the box keeps its settings
        SwingUtilities.invokeLater(console::downloadSettings);
        answer("Warning", "Continue");
        Window again = await("Edit TAS Settings");
        SwingUtilities.invokeAndWait(() -> find(again, JTextArea.class, null).setText(""));
        click(again, "Save");
        assertEquals("Invalid Local File", find(await("Error"), JOptionPane.class, null).getMessage());
        answer("Error", JOptionPane.OK_OPTION);
        click(again, "Cancel");
        assertTrue(sh("cat /usr/sms/data/settings.pro").contains("logLevel=FINEST"));
    }

    @Test
    public void installLicense() throws Exception {
        login();
        TasSystemTest upload = new TasSystemTest();
        upload.tas = tas;
        upload.uploadLicense("console.sql", upload.tasId(), 5);
        SwingUtilities.invokeLater(console::showLicenseDialog);
        Window w = await("Install License");
        JTable list = find(w, JTable.class, null);
        assertTrue(list.getParent().getHeight() >= 3 * list.getRowHeight()); // not a one-row sliver
        select(w, "console.sql");
        click(w, "Install");
        finish(console);
        assertTrue(gui.log.toString().contains("Installed license successfully"));
        assertEquals("console.sql", tas.getLastLicenseFile());
    }

    @Test
    public void changeCfguserPassword() throws Exception {
        login();
        String changed = "New-pass2";
        assertFalse(console.manager.changeCfguserPassword("wrong", changed, changed));
        SwingUtilities.invokeLater(() -> console.showChangePassword("cfguser"));
        Window w = await("Change cfguser password");
        String[] typed = { PASSWORD, "weakpass", "weakpass" };
        fill(w, typed);
        click(w, "OK");
        answer("Error", JOptionPane.OK_OPTION);
        typed[1] = typed[2] = changed;
        fill(w, typed);
        click(w, "OK");
        finish(console);
        try {
            assertTrue(gui.log.toString().contains("Password changed"));
            TasRemoteAdmin other = admin();
            assertTrue(other.connect(changed, PORT));
            other.disconnect();
        } finally {
            assertTrue(console.manager.changeCfguserPassword(changed, PASSWORD, PASSWORD));
        }
    }

    private static void fill(Window w, String[] typed) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            java.util.List<JPasswordField> fields = new java.util.ArrayList<>();
            collect(w, fields);
            for (int i = 0; i < typed.length; i++) fields.get(i).setText(typed[i]);
        });
    }

    private static void collect(java.awt.Container c, java.util.List<JPasswordField> fields) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JPasswordField) fields.add((JPasswordField) k);
            else if (k instanceof java.awt.Container) collect((java.awt.Container) k, fields);
        }
    }

    @Test
    public void upgradeAllSteps() throws Exception {
        login();
        tas.startTas();
        assertNull(tas.uploadFile(local("jalririx.jar", "TAS files").getPath(), "/usr/sms/data/upgrades/jalririx.jar",
                new javax.swing.ProgressMonitor(null, "", "", 0, 101)));
        int mark = logMark();
        SwingUtilities.invokeLater(console::startUpgrade);
        answer("Upgrade Intro", JOptionPane.YES_OPTION);
        Window files = await("Step 1. Upgrade TAS files");
        select(files, "jalririx.jar");
        click(files, "Upgrade");
        Window backup = await("Step 3. Backup TAS");
        assertFalse(tas.isTasRunning(false));
        assertEquals(Boolean.FALSE, gui.running); // the menus show that Step 2 stopped it
        click(backup, "Skip");
        answer("Confirmation", JOptionPane.YES_OPTION);
        Window next = await("Confirm", "Step 5 Restart TAS Manager Console");
        if ("Confirm".equals(((java.awt.Dialog) next).getTitle())) answer("Confirm", JOptionPane.YES_OPTION);
        answer("Step 5 Restart TAS Manager Console", JOptionPane.OK_OPTION);
        for (int i = 0; i < 100 && gui.relaunched == null; i++) Thread.sleep(100);
        assertEquals("auto=on&ts=no", gui.relaunched);
        assertTrue(logSince(mark).contains("to jalririx.jar"));

        // the relaunched console logs in again and offers the licence; skipping it starts the TAS
        console.manager.disconnect();
        SwingUtilities.invokeLater(() -> console.promptForLogin(true, false));
        Window w = await("Enter Password and Port");
        SwingUtilities.invokeAndWait(() -> find(w, JPasswordField.class, null).setText(PASSWORD));
        SwingUtilities.invokeLater(() -> find(w, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION));
        click(await("Step 6. Install License"), "Skip");
        finish(console);
        assertEquals(Boolean.TRUE, gui.running);
        assertTrue(tas.isTasRunning(false));
    }

    /** Not started from Web Start, the console cannot relaunch itself: it says so, once */
    @Test
    public void relaunchOutsideWebStart() throws Exception {
        AdminFrame frame = new AdminFrame("127.0.0.1");
        try {
            SwingUtilities.invokeLater(() -> frame.relaunch("auto=on", "ts=no"));
            assertTrue(String.valueOf(find(await("Error"), JOptionPane.class, null).getMessage()).contains("finish the upgrade manually"));
            answer("Error", JOptionPane.OK_OPTION);
            assertTrue(frame.getConsoleText().contains("Relaunch Exception"));
            for (Window w : Window.getWindows()) assertFalse(w.isShowing() && w instanceof java.awt.Dialog);
        } finally {
            frame.dispose();
        }
    }

    private static void select(Window w, String name) throws Exception {
        select(find(w, JTable.class, null), name);
    }

    private static void select(JTable table, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (name.equals(table.getValueAt(i, 0).toString())) table.setRowSelectionInterval(i, i);
        });
    }

    @Test
    public void fileCleanup() throws Exception {
        login();
        sh("mkdir -p /usr/sms/data/tsupgrades/ts1 && touch /usr/sms/data/tsupgrades/ts1.tsu /usr/sms/data/tsupgrades/ts1/x");
        SwingUtilities.invokeLater(console::showProgressDialog);
        CleanupDialog w = (CleanupDialog) await("Cleanup Administration Files on the TAS");
        finish(console);
        select(w.tsUpgradesTable, "ts1.tsu");
        click(w, "Cleanup");
        answer("Confirmation", JOptionPane.YES_OPTION);
        finish(console);
        assertTrue(gui.log.toString().contains("Deleted ts1.tsu"));
        assertEquals("", sh("ls /usr/sms/data/tsupgrades"));
    }

    /** A cleanup closed before its end still makes the TS files read-only for the group again */
    @Test
    public void fileCleanupClosedEarly() throws Exception {
        login();
        sh("touch /usr/sms/data/tsupgrades/ts2.tsu && chmod g-w /usr/sms/data/tsupgrades");
        SwingUtilities.invokeLater(console::showProgressDialog);
        CleanupDialog w = (CleanupDialog) await("Cleanup Administration Files on the TAS");
        finish(console);
        select(w.tsUpgradesTable, "ts2.tsu");
        click(w, "Cleanup");
        answer("Confirmation", JOptionPane.YES_OPTION);
        SwingUtilities.invokeAndWait(() -> w.setVisible(false));
        finish(console);
        assertTrue(gui.log.toString().contains("Cancelled"));
        assertEquals("drwxr-xr-x", sh("stat -c %A /usr/sms/data/tsupgrades"));
    }

    /** Stale files of one time each count toward the minimum that is kept */
    @Test
    public void fileCleanupKeepsTheMinimumAmongFilesOfOneTime() throws Exception {
        login();
        sh("rm -rf /usr/sms/data/tsupgrades/* && cd /usr/sms/data/tsupgrades && touch -d 2020-01-01 a.tsu b.tsu c.tsu d.tsu");
        SwingUtilities.invokeLater(console::showProgressDialog);
        CleanupDialog w = (CleanupDialog) await("Cleanup Administration Files on the TAS");
        finish(console);
        // the panel holds the age box, then the "keep at least" box
        JComboBox keep = (JComboBox) find(w, JComboBox.class, null).getParent().getComponent(4);
        SwingUtilities.invokeAndWait(() -> keep.setSelectedItem(3));
        assertEquals(1, w.tsUpgradesTable.getSelectedRowCount());
        click(w, "Cancel");
        sh("rm /usr/sms/data/tsupgrades/*");
    }

    @Test
    public void radiusUsers() throws Exception {
        login();
        SwingUtilities.invokeLater(console::manageRadiusUsers);
        Window w = await("Radius Users Management");
        JTable users = find(w, JTable.class, null);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("admin", users.getValueAt(0, 0));
            assertEquals(Boolean.TRUE, users.getValueAt(0, 1));
        });
        // the window's X with a change pending, answered No, keeps the window
        click(w, "Limit Login Attempts");
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        answer("Confirmation", JOptionPane.NO_OPTION);
        assertTrue(w.isShowing());
        click(w, "Close");
        answer("Confirmation", JOptionPane.YES_OPTION);
        assertFalse(w.isShowing());
    }

    @Test
    public void scheduledBackupSaveAndPushTest() throws Exception {
        login();
        assertNull(tas.writeFile("StartTime=03:00\nFrequency=daily\nPushType=ftp\nPushUsername=backup\nPushPassword=Secret-1\n"
                + "PushPath=/tmp\nPushIp=127.0.0.1\nDeleteLocal=no\nLocalPath=/usr/sms/data/backups/Scheduled.bck\nEnabled=yes\n", "/usr/sms/data/tasBackup.conf"));
        SwingUtilities.invokeLater(console::showScheduledBackup);
        click(await("Scheduled Backup Settings"), "Save");
        finish(console);
        assertTrue(gui.log.toString().contains("Scheduled Backup Configuration Saved"));
        assertFalse(gui.log.toString().contains("Secret-1"));
        assertTrue(sh("cat /usr/sms/data/tasBackup.conf").startsWith("##TAS Manager Console Generated"));
        click(await("Scheduled Backup Settings"), "Test");
        answer("Confirmation", JOptionPane.YES_OPTION);
        answer("Message", JOptionPane.OK_OPTION);
        finish(console);
        assertTrue(gui.log.toString().contains("Push Test Succeeded"));
        click(await("Scheduled Backup Settings"), "Cancel");
    }
}
