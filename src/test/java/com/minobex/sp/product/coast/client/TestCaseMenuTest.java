package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.product.coast.client.apps.runscr.MasterSessionMenu;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.client.dataprofile.DataProfilePanel;
import com.minobex.sp.product.coast.client.message2.MessageEditorFrame;
import com.minobex.sp.product.coast.client.ueinfocriteria.UeInfoCriteriaTable;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.testcase.HttpFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;
import com.minobex.sp.product.coast.testcase.TestNodePane;
import com.minobex.sp.product.coast.testcase.VsaPane;
import com.minobex.sp.product.coast.testcase.nodetest.NodeTest;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test case as the program opens it: a double-click on a test session's test case opens it in
 * TestCaseMenu; TestCaseManager (started as at login) fetches its jar from the TAS stand-in's
 * repository and loads its launcher, whose view shows the node of the session's test server (its
 * interfaces from the TAS); a node's starting IP is edited, first outside the interface's subnet,
 * and Ok takes it into the test case. The view's other panes (data profile, VSAs, flows, test data
 * file, message editor) and the window's UE info criteria are there and Ok takes them in. Test cases of
 * the TAS's repository are added to a new session (Add: the repository chooser, then their test server),
 * saved with it and removed. DISPLAY=:99.
 */
public class TestCaseMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
        File jar = ToolWindows.tas.store.file("repo/type3/uid-3/nodetest.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            for (File c : new File(NodeTest.class.getResource("NodeTest.class").toURI()).getParentFile().listFiles())
            {
                out.putNextEntry(new JarEntry("com/minobex/sp/product/coast/testcase/nodetest/" + c.getName()));
                try (InputStream in = new FileInputStream(c)) { in.transferTo(out); }
            }
        }
        SwingUtilities.invokeAndWait(TestCaseManager::initialize);
        TasServicesFactory.SetService(new ClientTasServices()); // as at login
        TcProfileInfo web = new TcProfileInfo();
        web.getCommon().setName("web");
        web.setDataProtocol("http");
        ToolWindows.tas.store.repositoryItems.put("4:0:web", new TcProfileElement().formatElement(web));
        TsCommandSender sender = new TsCommandSender();
        assertEquals(200, sender.createAddRequest("ts1", "127.0.0.1", null).getCode());
        TsInfo[] ts = {null};
        assertEquals(200, sender.requestTsInfo(new IdNamePair(1, "ts1"), false, null, ts).getCode());
        ts[0].setNodeIps(Arrays.asList(new TsPhyInfo("eth1", "10.1.1.1", "255.255.255.0", 100)));
        assertEquals(200, sender.createModifyRequest(ts[0], null).getCode());
        ConfigInfoCache.getInstance().addIdName(1, "ts1");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    @Test
    public void twoTestCasesAddedOnATestServerAreSavedAndOneRemoved() throws Exception
    {
        for (String name : new String[] {"nodeA", "nodeB"})
        {
            ScriptInfo tc = new ScriptInfo(0, name, name + ".tcl", "");
            tc.setId(name.charAt(4));
            tc.setRepository(0);
            tc.setClassName("NodeTest");
            ToolWindows.tas.store.repositoryItems.put("3:0:" + name, new ScriptsElement().formatScript(tc));
        }
        MasterSessionInfo config = new MasterSessionInfo();
        MasterSessionMenu[] session = {null};
        SwingUtilities.invokeAndWait(() -> session[0] = RunscrMenuInit.OpenMasterSessionMenu(
            new ProgressDialog(main, "Progress", "Opening Test Session", new ProgressDialog.ProgressDialogOptions()), config));
        waitFor(() -> session[0].isVisible());

        click(session[0], "Add");
        JDialog chooser = dialog("Add Existing Test Cases");
        JList<?> libraries = (JList<?>) find(chooser, JList.class::isInstance);
        SwingUtilities.invokeAndWait(() -> libraries.setSelectedIndex(RepositoryDialogsTest.indexOf(libraries, "[Global]")));
        JTable items = (JTable) find(chooser, LibraryTable.class::isInstance);
        waitFor(() -> items.getRowCount() == 2);
        SwingUtilities.invokeAndWait(items::selectAll);
        click(chooser, "Select");
        JDialog assign = dialog("Assign Test Cases to Test Servers");
        JTable cases = (JTable) find(assign, JTable.class::isInstance);
        JList<?> servers = (JList<?>) find(assign, JList.class::isInstance);
        SwingUtilities.invokeAndWait(() -> {
            cases.selectAll();
            servers.setSelectedIndex(0);
        });
        click(assign, "Ok");

        JTable table = (JTable) find(session[0], c -> c instanceof JTable && ((JTable) c).getColumnName(1).equals("Test Case"));
        waitFor(() -> table.getRowCount() == 2);
        assertEquals("ts1 nodeB", table.getValueAt(1, 0) + " " + table.getValueAt(1, 1));
        click(session[0], "Save");
        JDialog save = dialog("Save Test Session.*");
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(save, JTextField.class::isInstance)).setText("two"));
        click(save, "Save");
        waitFor(() -> String.valueOf(ToolWindows.tas.store.repositoryItems.get("0:1:two")).contains("nodeB"));

        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(session[0], "Remove");
        waitFor(() -> table.getRowCount() == 1);
        assertEquals("nodeB", config.getSessions().get(0).getTestCases().get(0).getName());
        SwingUtilities.invokeAndWait(session[0]::dispose);
    }

    /** Test cases assigned one by one to different test servers, then all selected: Ok returns the assignments. */
    @Test
    public void okReturnsTestServersAssignedRowByRow() throws Exception
    {
        RepositoryItemInfo[] items = {new RepositoryItemInfo(1, RepositoryItemInfo.TYPE_TEST_CASE, 1, "nodeA", ""), new RepositoryItemInfo(2, RepositoryItemInfo.TYPE_TEST_CASE, 2, "nodeB", "")};
        IdNamePair[][] result = {null};
        Thread pick = new Thread(() -> result[0] = AssignTestServerDialog.assignTestServers(main.getDesktop(), new java.util.Vector<>(Arrays.asList(new IdNamePair(1, "ts1"), new IdNamePair(2, "ts2"))), null, items));
        pick.start();
        JDialog assign = dialog("Assign Test Cases to Test Servers");
        JTable cases = (JTable) find(assign, JTable.class::isInstance);
        JList<?> servers = (JList<?>) find(assign, JList.class::isInstance);
        for (int r = 0; r < 2; r++)
        {
            int row = r;
            SwingUtilities.invokeAndWait(() -> cases.setRowSelectionInterval(row, row));
            SwingUtilities.invokeAndWait(() -> servers.setSelectedIndex(row));
        }
        SwingUtilities.invokeAndWait(cases::selectAll); // two servers: none is shown selected
        click(assign, "Ok");
        pick.join(5000);
        assertEquals("[ts1, ts2]", Arrays.toString(result[0]));
    }

    /** A NodeTest test case of ts1 (node 10.1.1.3 on eth1, the DMF web) opened from a test session by a double-click. */
    private static TestCaseMenu open(ScriptInfo scr) throws Exception
    {
        scr.setClassName("NodeTest");
        scr.setVersion("1");
        P_TestNode node = new P_TestNode();
        node.nodeInterface = "eth1";
        node.ip = "10.1.1.3";
        scr.getP2Parameters().put(NodeTest.NODE, node);
        P_DMF.Pair[] dmfs = {new P_DMF.Pair(0, "web")};
        scr.getP2Parameters().put(NodeTest.DMFS, new P_DMF(dmfs, new P_DMF.AData[] {new P_DMF.AData(dmfs[0], new P_DMF.Pair[0], new P_DMF.Row[] {new P_DMF.Row(0, 0, "Any", false, 0, 0, 0, 0)})}));
        ScenarioInfo si = new ScenarioInfo();
        si.setTsId(1);
        si.setTestCases(new ArrayList<>(Arrays.asList(scr)));
        MasterSessionInfo config = new MasterSessionInfo();
        config.getSessions().add(si);
        MasterSessionMenu[] session = {null};
        SwingUtilities.invokeAndWait(() -> session[0] = RunscrMenuInit.OpenMasterSessionMenu(
            new ProgressDialog(main, "Progress", "Opening Test Session", new ProgressDialog.ProgressDialogOptions()), config));
        waitFor(() -> session[0].isVisible());

        // double-click the test case's row
        JTable table = (JTable) find(session[0], c -> c instanceof JTable && ((JTable) c).getColumnName(1).equals("Test Case"));
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = table.getCellRect(0, 1, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        return (TestCaseMenu) find(main.getDesktop(), c -> c instanceof TestCaseMenu && c.isShowing());
    }

    @Test
    public void nodeIpOutsideTheSubnetIsRefused() throws Exception
    {
        ScriptInfo scr = new ScriptInfo(0, "nodetest", "nodetest.tcl", "");
        TestCaseMenu menu = open(scr);
        TestNodePane node = (TestNodePane) find(menu, c -> c instanceof TestNodePane);
        RegExTextField ip = (RegExTextField) find(node, c -> c instanceof RegExTextField && "10.1.1.3".equals(((RegExTextField) c).getText()));
        SwingUtilities.invokeAndWait(() -> ip.setText("10.1.2.5"));

        click(menu, "Ok");
        assertEquals("TC Validation Failed: Node: Starting IP is outside the subnet's range", message("Error!"));
        SwingUtilities.invokeAndWait(() -> ip.setText("10.1.1.5"));
        click(menu, "Ok");
        waitFor(() -> !menu.isVisible());
        P_TestNode saved = (P_TestNode) scr.getP2Parameters().get(NodeTest.NODE);
        assertEquals("eth1 10.1.1.5", saved.nodeInterface + " " + saved.ip);
    }

    @Test
    public void pluginWidgetsAndUeInfoCriteriaAreShownAndTakenIntoTheTestCase() throws Exception
    {
        ScriptInfo scr = new ScriptInfo(0, "nodetest", "nodetest.tcl", "");
        scr.getCriteria().add(new UeInfoCriterion());
        TestCaseMenu menu = open(scr);
        assertEquals(1, ((JTable) find(menu, UeInfoCriteriaTable.class::isInstance)).getRowCount());
        DataProfilePanel profile = (DataProfilePanel) find(menu, DataProfilePanel.class::isInstance);
        assertEquals("web", profile.getDmfs()[0].replaceAll(".*/", ""));
        for (Class<?> pane : Arrays.asList(VsaPane.class, SipFlowEditorPanel.class, HttpFlowEditorPanel.class))
        {
            assertTrue(pane.getSimpleName(), find(menu, pane::isInstance) != null);
        }
        TestDataFilePane tdf = (TestDataFilePane) find(menu, TestDataFilePane.class::isInstance);
        SwingUtilities.invokeAndWait(() -> {
            ((LongTextField) find(tdf, LongTextField.class::isInstance)).setValue(0L);
            ((JTextField) find(tdf, c -> c instanceof JTextField && !(c instanceof LongTextField))).setText("ues.csv");
        });

        click(menu, "Open..."); // the message editor, through TasInterface.openMessageEditor
        waitFor(() -> find(main.getDesktop(), MessageEditorFrame.class::isInstance) != null);
        MessageEditorFrame editor = (MessageEditorFrame) find(main.getDesktop(), MessageEditorFrame.class::isInstance);
        SwingUtilities.invokeAndWait(editor::dispose);

        click(menu, "Ok");
        waitFor(() -> !menu.isVisible());
        Map<?, ?> p = scr.getP2Parameters();
        assertEquals("web", ((P_DMF) p.get(NodeTest.DMFS)).list[0].name);
        assertEquals("0 ues.csv", ((P_TestDataFile) p.get(NodeTest.TEST_DATA)).library + " " + ((P_TestDataFile) p.get(NodeTest.TEST_DATA)).filename);
        assertTrue(p.get(NodeTest.VSAS) instanceof P_VSA);
        assertEquals(1, scr.getCriteria().size());
    }
}
