package com.minobex.sp.product.coast.client.apps.runscr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.comm.xml.system.LoginRequest;
import com.minobex.sp.comm.xml.system.SystemInfoMessage;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.graph.GraphCanvas;
import com.minobex.sp.product.coast.client.apps.serialtestrunner.SerialTestRunner;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemReqMessage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** Test sessions and serial test runners from the product menu (RunscrMenuInit), logged in to the TAS stand-in. */
public class RunscrJobsTest
{
    private static TasStandIn tas;
    private static ServerConnection sc;
    private static MainMenu main;
    private static JMenuItem[] items;

    @BeforeClass
    public static void login() throws Exception
    {
        System.setProperty("client.dir", Files.createTempDirectory("client").toString());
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
                if (tries == 300) throw busy;
                Thread.sleep(1000);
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
        new ConfigInfoCache(); // as the product's login builds it
        SwingUtilities.invokeAndWait(() -> {
            main = new MainMenu(null);
            main.display();
            items = new RunscrMenuInit().getJMenuItems();
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (main != null) SwingUtilities.invokeAndWait(() -> main.dispose());
        if (sc != null) sc.close();
        tas.stop();
    }

    @Test
    public void testSessionNewEditSaveOpenRunReportReconnectStop() throws Exception
    {
        press(item("New Test Session"));
        MasterSessionMenu f = (MasterSessionMenu) frame("Test Session - <New>");
        SwingUtilities.invokeAndWait(() -> f.model.iterationsField.setText("0"));
        press(button(f, "Run"));
        assertTrue(answer("Error", "OK").contains("Iterations"));
        SwingUtilities.invokeAndWait(() -> { // the Steps tab: Iterations, Duration (HH:MM:SS), Auto-Stop, Abort After (s)
            f.model.iterationsField.setText("5");
            f.model.hoursField.setText("1");
            f.model.autoStopCheckBox.setSelected(true);
            f.model.abortCheckBox.setSelected(true);
            f.model.abortSecondsField.setText("300");
        });
        press(button(f, "Save"));
        fillAndPress("Save Test Session.*", "ts1", "Save");
        waitFor(() -> f.getTitle().endsWith("/ts1"));
        SwingUtilities.invokeAndWait(f::dispose);

        press(item("Open Test Session"));
        pick("Test Session Chooser", "ts1", "Select");
        MasterSessionMenu opened = (MasterSessionMenu) frame("Test Session - .*/ts1");
        assertEquals("5", opened.model.iterationsField.getText());
        assertEquals("300", opened.model.abortSecondsField.getText());
        assertTrue(opened.model.abortCheckBox.isSelected() && opened.model.autoStopCheckBox.isSelected());
        assertEquals(60, opened.config.getDuration());
        press(button(opened, "Run"));
        waitFor(() -> label(opened, "Running") != null);
        press(button(opened, "Report"));
        waitFor(() -> cell(opened, "Elapsed Time"));

        SwingUtilities.invokeAndWait(opened::dispose);
        press(item("Reconnect Test Session"));
        answer("Disconnected Test Sessions", "Reconnect");
        JInternalFrame back = frame("Test Session - [0-9]+: .*/ts1");
        waitFor(() -> label(back, "Running") != null && cell(back, "Actual Time"));
        press(button(back, "Stop"));
        waitFor(() -> label(back, "Idle") != null);
        press(item("Reconnect Test Session"));
        answer("No Sessions Found", "OK");
    }

    @Test
    public void testSessionGraphOfRunReports() throws Exception
    {
        press(item("New Test Session"));
        MasterSessionMenu f = (MasterSessionMenu) frame("Test Session - <New>");
        SwingUtilities.invokeAndWait(() -> f.model.hoursField.setText("1"));
        press(button(f, "Run"));
        waitFor(() -> label(f, "Running") != null);
        Thread.sleep(1100);
        press(button(f, "Report"));
        waitFor(() -> cell(f, "Elapsed Time"));
        assertEquals("Elapsed Time", f.reportCollector.model.getValueAt(0, f.reportCollector.model.findColumn("Measurement"))); // its name, not its id
        JMenuItem[] graph = {null};
        SwingUtilities.invokeAndWait(() -> graph[0] = f.graphMenuItem(0));
        press(graph[0]);
        waitFor(() -> find(f, GraphCanvas.class, c -> c.seriesAt(0) != null) != null);
        GraphCanvas canvas = find(f, GraphCanvas.class, c -> true);
        assertEquals(1, canvas.seriesAt(0).points.size()); // the history the TAS keeps of the run
        SwingUtilities.invokeAndWait(() -> graph[0] = f.graphMenuItem(0));
        assertEquals(null, graph[0]); // graphed already
        Thread.sleep(1100);
        press(button(f, "Report"));
        waitFor(() -> canvas.seriesAt(0).points.size() == 2);
        assertTrue(canvas.seriesAt(0).points.get(1)[1] > canvas.seriesAt(0).points.get(0)[1]);
        press(button(f, "Stop"));
        waitFor(() -> label(f, "Idle") != null);
        SwingUtilities.invokeAndWait(f::dispose);
    }

    @Test
    public void testSessionRunReportsSaved() throws Exception
    {
        ScenarioInfo ts = new ScenarioInfo();
        ts.setTsId(1);
        ts.getTestCases().add(new ScriptInfo(0, "tc1", "tc1.tcl", ""));
        MasterSessionInfo session = new MasterSessionInfo();
        session.getSessions().add(ts);
        SwingUtilities.invokeAndWait(() -> RunscrMenuInit.OpenMasterSessionMenu(new ProgressDialog(main, "Progress", "Opening Test Session", new ProgressDialog.ProgressDialogOptions()), session));
        MasterSessionMenu f = (MasterSessionMenu) frame("Test Session - <New>");
        assertTrue(!button(f, "Save Reports").isEnabled());
        press(button(f, "Run"));
        waitFor(() -> label(f, "Running") != null);
        press(button(f, "Report"));
        waitFor(() -> cell(f, "Elapsed Time"));
        press(button(f, "Stop"));
        waitFor(() -> label(f, "Idle") != null && button(f, "Save Reports").isEnabled());
        press(button(f, "Save Reports"));
        JDialog options = dialog("Save Reports");
        SwingUtilities.invokeAndWait(() -> {
            find(options, javax.swing.JComboBox.class, c -> true).setSelectedItem("CSV");
            find(options, javax.swing.JComboBox.class, c -> c.getItemCount() == 2 && "Summary".equals(c.getItemAt(0))).setSelectedIndex(1); // and each test case
            find(options, javax.swing.JCheckBox.class, c -> true).setSelected(true); // per interval
            button(options, "OK").doClick();
        });
        java.io.File base = new java.io.File(Files.createTempDirectory("reports").toFile(), "run");
        JDialog save = dialog("Save");
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JFileChooser c = find(save, javax.swing.JFileChooser.class, x -> true);
            c.setSelectedFile(base);
            c.approveSelection();
        });
        assertTrue(answer("Saved", "OK").contains("run_ts0tc0.csv"));
        String csv = new String(Files.readAllBytes(new java.io.File(base.getParentFile(), "run.csv").toPath()));
        assertTrue(csv, csv.contains("Time (s),Measurement,Name,Value") && csv.contains(",-99,Elapsed Time,"));
        csv = new String(Files.readAllBytes(new java.io.File(base.getParentFile(), "run_ts0tc0.csv").toPath()));
        assertTrue(csv, csv.contains("Test Case,tc1") && csv.contains(",-98,Actual Time,"));
        SwingUtilities.invokeAndWait(f::dispose);
    }

    @Test
    public void testSessionStepsCriteriaEditSaveOpen() throws Exception
    {
        press(item("New Test Session"));
        JInternalFrame f = frame("Test Session - <New>");
        JTable steps = find(f, JTable.class, t -> t.getColumnCount() == 6);
        press(button(f, "Insert"));
        waitFor(() -> steps.getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> steps.setValueAt("Loop Start", 0, 1));
        press(button(f, "Run"));
        assertTrue(answer("Error", "OK").contains("Set the number of times")); // a loop of 0 runs
        press(button(f, "Insert"));
        waitFor(() -> steps.getRowCount() == 2);
        SwingUtilities.invokeAndWait(() -> {
            steps.setValueAt("3", 0, 5);
            steps.setValueAt("Loop End", 1, 1);
        });
        press(button(f, "Add a new criterion"));
        JDialog editor = dialog("View/Edit Criterion");
        SwingUtilities.invokeAndWait(button(editor, "Save")::doClick);
        waitFor(() -> !editor.isShowing());
        press(button(f, "Save"));
        fillAndPress("Save Test Session.*", "ts2", "Save");
        waitFor(() -> f.getTitle().endsWith("/ts2"));
        SwingUtilities.invokeAndWait(f::dispose);

        press(item("Open Test Session"));
        pick("Test Session Chooser", "ts2", "Select");
        JInternalFrame opened = frame("Test Session - .*/ts2");
        assertTrue(cell(opened, "Loop Start") && cell(opened, "Loop End") && cell(opened, "3"));
        assertEquals(1, find(opened, JTable.class, t -> t.getColumnName(1).equals("Condition")).getRowCount());
        SwingUtilities.invokeAndWait(opened::dispose);
    }

    @Test
    public void serialTestRunnerNewSaveOpenRunReconnect() throws Exception
    {
        MasterSessionInfo session = new MasterSessionInfo();
        session.createRepositoryInfo();
        session.getCommon().setName("str-ts");
        session.getCommon().setUid(1); // in sms's library
        MasterSessionInfoElement ele = new MasterSessionInfoElement();
        ele.setSessionInfo(session);
        SaveRepositoryItemReqMessage save = new SaveRepositoryItemReqMessage();
        save.setEnclosedItem(ele.formatElement());
        assertEquals(200, sc.sendRequest(0, 3, "runscr", save.formatMessage(true), 10000L).getCode());

        press(item("New Serial Test Runner"));
        JInternalFrame f = frame("Serial Test Runner - <New>");
        press(button(f, "Save"));
        assertEquals("Must include at least one Test Session", answer("Error", "OK"));
        press(button(f, "Add Test Session(s)"));
        pick("Test Session\\(s\\) Chooser", "str-ts", "Select");
        press(button(f, "Save"));
        fillAndPress("Save Serial Test Runner.*", "str1", "Save");
        waitFor(() -> f.getTitle().endsWith("/str1"));
        SwingUtilities.invokeAndWait(f::dispose);

        press(item("Open Serial Test Runner"));
        pick("Serial Test Runner Chooser", "str1", "Select");
        SerialTestRunner opened = (SerialTestRunner) frame("Serial Test Runner - .*/str1");
        press(button(opened, "Run"));
        waitFor(() -> button(opened, "Stop").isEnabled());

        SwingUtilities.invokeAndWait(opened::dispose);
        press(item("Reconnect Serial Test Runner"));
        answer("Reconnect to Serial Test Runners", "OK");
        JInternalFrame back = frame("Serial Test Runner - .*/str1");
        waitFor(() -> button(back, "Stop").isEnabled());
        press(button(back, "Stop"));
        waitFor(() -> !button(back, "Stop").isEnabled() && button(back, "Run").isEnabled());
        press(button(back, "Run"));
        waitFor(() -> button(back, "Abort").isEnabled());
        press(button(back, "Abort"));
        waitFor(() -> !button(back, "Abort").isEnabled() && button(back, "Run").isEnabled() && !back.getTitle().matches(".* - [0-9]+: .*"));
    }

    private static JMenuItem item(String text)
    {
        for (JMenuItem i : items)
        {
            if (text.equals(i.getText())) return i;
        }
        throw new AssertionError(text);
    }

    private static void press(AbstractButton b)
    {
        SwingUtilities.invokeLater(b::doClick);
    }

    private static JButton button(Container c, String textOrTip)
    {
        return find(c, JButton.class, b -> textOrTip.equals(b.getText()) || b.getToolTipText() != null && b.getToolTipText().contains(textOrTip));
    }

    private static JTextField field(Container c, int index)
    {
        int[] n = {0};
        return find(c, JTextField.class, t -> n[0]++ == index);
    }

    private static JLabel label(Container c, String text)
    {
        return find(c, JLabel.class, l -> text.equals(l.getText()));
    }

    /** Whether a table of the window shows the value. */
    private static boolean cell(Container c, String value)
    {
        return find(c, JTable.class, t -> {
            for (int r = 0; r < t.getRowCount(); r++)
                for (int k = 0; k < t.getColumnCount(); k++)
                    if (value.equals(String.valueOf(t.getValueAt(r, k)))) return true;
            return false;
        }) != null;
    }

    private static JInternalFrame frame(String title) throws Exception
    {
        JInternalFrame[] found = {null};
        waitFor(() -> {
            for (JInternalFrame f : main.getDesktop().getAllFrames())
                if (f.isVisible() && f.getTitle().matches(title)) found[0] = f;
            return found[0] != null;
        });
        return found[0];
    }

    private static JDialog dialog(String title) throws Exception
    {
        JDialog[] found = {null};
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().matches(title)) found[0] = (JDialog) w;
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the button of the dialog and returns the dialog's message. */
    private static String answer(String title, String button) throws Exception
    {
        JDialog d = dialog(title);
        JOptionPane pane = find(d, JOptionPane.class, p -> true);
        SwingUtilities.invokeAndWait(button(d, button)::doClick);
        waitFor(() -> !d.isShowing());
        return pane == null ? null : String.valueOf(pane.getMessage());
    }

    private static void fillAndPress(String title, String text, String button) throws Exception
    {
        JDialog d = dialog(title);
        library(d);
        SwingUtilities.invokeAndWait(() -> field(d, 0).setText(text));
        SwingUtilities.invokeAndWait(button(d, button)::doClick);
        waitFor(() -> !d.isShowing());
    }

    /** Selects the row showing name in the chooser's table and presses the button. */
    private static void pick(String title, String name, String button) throws Exception
    {
        JDialog d = dialog(title);
        library(d);
        waitFor(() -> cell(d, name));
        SwingUtilities.invokeAndWait(() -> {
            JTable t = find(d, JTable.class, x -> x.getRowCount() > 0);
            for (int r = 0; r < t.getRowCount(); r++)
                for (int k = 0; k < t.getColumnCount(); k++)
                    if (name.equals(String.valueOf(t.getValueAt(r, k)))) t.setRowSelectionInterval(r, r);
        });
        waitFor(() -> button(d, button).isEnabled());
        SwingUtilities.invokeAndWait(button(d, button)::doClick);
        waitFor(() -> !d.isShowing());
    }

    /** Selects the user's library (sms) in the dialog's library list. */
    private static void library(JDialog d) throws Exception
    {
        JList<?> list = find(d, JList.class, l -> true);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if ("sms".equals(String.valueOf(list.getModel().getElementAt(i)))) list.setSelectedIndex(i);
        });
    }

    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p)
    {
        for (Component k : c.getComponents())
        {
            if (type.isInstance(k) && p.test(type.cast(k))) return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type, p) : null;
            if (t != null) return t;
        }
        return null;
    }

    private interface Check
    {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
