package com.minobex.sp.client.admin;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;

/** Connects a TasRemoteAdmin to the SSH stand-in of stubs/ssh (skips when it is not running). */
abstract class StandIn {
    static final int PORT = 2222;
    static final String PASSWORD = "Cfg-user1";
    final StringBuffer out = new StringBuffer();
    TasRemoteAdmin tas;

    private static java.nio.channels.FileLock lock;
    private static boolean hostKnown;

    /** One test class at a time uses the machine's stand-in, whichever checkout runs it; each in a home of its own, which knows no host key */
    @BeforeClass
    public static void lock() throws Exception {
        lock = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "tas-standin.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        hostKnown = false;
    }

    @AfterClass
    public static void unlock() throws Exception {
        lock.channel().close();
    }

    @Before
    public void connect() throws Exception {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
        } catch (Exception e) {
            Assume.assumeNoException("SSH stand-in (stubs/ssh/start.sh) not running", e);
        }
        tas = admin();
        java.util.concurrent.FutureTask<Boolean> login = new java.util.concurrent.FutureTask<>(() -> tas.connect(PASSWORD, PORT));
        new Thread(login).start();
        if (!hostKnown) answer("SSH Host Key", JOptionPane.YES_OPTION); // the first login meets the stand-in's host key: the user accepts it
        hostKnown = true;
        assertTrue(login.get());
    }

    /** A TasRemoteAdmin for the stand-in, reporting to out */
    TasRemoteAdmin admin() {
        return new TasRemoteAdmin("127.0.0.1", new TasRemoteAdmin.CommLog() {
            public void log(String msg) { }
        }, new TasRemoteAdmin.Receiver() {
            public void info(String s) { out.append(s).append('\n'); }
            public void error(String s) { out.append("ERROR ").append(s).append('\n'); }
        });
    }

    @After
    public void disconnect() {
        if (tas != null) tas.disconnect();
    }

    /** Output of a shell command on the stand-in */
    String sh(String command) throws Exception {
        return tas.runCommand(command).trim();
    }

    /** Line count of the TAS admin log, to read what came after with logSince */
    int logMark() throws Exception {
        return Integer.parseInt(sh("wc -l < /usr/sms/data/admin.log"));
    }

    String logSince(int mark) throws Exception {
        return sh("tail -n +" + (mark + 1) + " /usr/sms/data/admin.log");
    }

    /** A local file holding the text */
    static File local(String name, String text) throws Exception {
        File f = new File(Files.createTempDirectory("tas").toFile(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** The console's window stand-in: records what the console shows */
    static final class Gui implements TasConsole.ConsoleGui {
        final StringBuffer log = new StringBuffer();
        volatile Boolean running;
        volatile boolean loggedIn;
        volatile String relaunched;
        final JFrame frame = new JFrame();

        public void addToLog(String msg) { log.append(msg).append('\n'); }
        public void setTASrunning() { running = true; }
        public void setTASstopped() { running = false; }
        public void login(boolean rootLogin, boolean isRadius) { loggedIn = true; }
        public void logout() { loggedIn = false; }
        public void shutdown() { }
        public JFrame asFrame() { return frame; }
        public String getConsoleText() { return log.toString(); }
        public void setHourGlass(boolean on) { }
        public void relaunch(String... args) { relaunched = String.join("&", args); }
    }

    /** Waits for the console's current task to end */
    static void finish(TasConsole console) throws Exception {
        Thread t = console.currentTask;
        if (t != null) t.join(300000);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The showing dialog with this title, waited for */
    static Window await(String... titles) throws Exception {
        for (int i = 0; i < 600; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && java.util.Arrays.asList(titles).contains(((Dialog) w).getTitle())) return w;
        throw new AssertionError("No dialog " + titles[0]);
    }

    /** The first component of the type (and button text) inside c */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Answers the option pane of the dialog with this title */
    static void answer(String title, Object value) throws Exception {
        JOptionPane pane = find(await(title), JOptionPane.class, null);
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { }); // a dialog shown off the event thread resets its value when its shown event comes
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Clicks the button and returns once its action ran or opened a modal dialog */
    static void click(Window w, String button) throws Exception {
        SwingUtilities.invokeLater(() -> find(w, AbstractButton.class, button).doClick());
        SwingUtilities.invokeAndWait(() -> { });
    }
}
