package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.P_TestNode;
import com.minobex.sp.product.coast.testcase.TestNodePane;
import com.minobex.sp.product.coast.testcase.ViewInterface;
import com.minobex.sp.product.coast.testcase.nodetest.NodeTest;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test case as the program opens it: TestCaseManager (started as at login) fetches its jar from
 * the TAS stand-in's repository and loads its launcher, whose view TestCaseMenu shows; a node's
 * starting IP is edited, first outside the interface's subnet. The test is the opener that saves
 * the view into the test case. DISPLAY=:99.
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
            for (String c : Arrays.asList("NodeTest", "NodeTest$1"))
            {
                out.putNextEntry(new JarEntry("com/minobex/sp/product/coast/testcase/nodetest/" + c + ".class"));
                try (InputStream in = NodeTest.class.getResourceAsStream(c + ".class")) { in.transferTo(out); }
            }
        }
        SwingUtilities.invokeAndWait(TestCaseManager::initialize);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    @Test
    public void nodeIpOutsideTheSubnetIsRefused() throws Exception
    {
        ScriptInfo scr = new ScriptInfo(0, "nodetest", "nodetest.tcl", "");
        scr.setClassName("NodeTest");
        scr.setVersion("1");
        P_TestNode saved = new P_TestNode();
        saved.nodeInterface = "eth1";
        saved.ip = "10.1.1.3";
        scr.getP2Parameters().put(NodeTest.NODE, saved);
        TsInfo ts = new TsInfo();
        ts.setNodeIps(Arrays.asList(new TsPhyInfo("eth1", "10.1.1.1", "255.255.255.0", 100)));
        TestCaseSystem system = new TestCaseSystem(ts, null);
        LauncherInterface launcher = TestCaseManager.getInstance().loadTestCase(null, scr);
        ViewInterface view = launcher.create(system).getView();
        TestNodePane node = (TestNodePane) view.getJPanel();
        TestCaseMenu.ViewHandler opener = new TestCaseMenu.ViewHandler() {
            public JPanel getPanel() { return view.getJPanel(); }
            public ViewInterface getView2() { return view; }
            public Dimension getPanelSize() { return new Dimension(700, 400); }
            public void save(TestCaseMenu m)
            {
                Map p = new HashMap();
                String err = node.validate(p);
                if (err != null) throw new IllegalArgumentException(err);
                m.saveTo(scr);
                scr.setP2Parameters(p);
                m.dispose();
            }
            public void update(TestCaseMenu m) { }
            public void cancel(TestCaseMenu m) { m.dispose(); }
            public void showMeasurements(TestCaseMenu m) { }
        };
        TestCaseMenu[] menu = {null};
        SwingUtilities.invokeAndWait(() -> {
            SSEJInternalFrame session = new SSEJInternalFrame("Test Session");
            main.addInternalFrame(session, main);
            menu[0] = new TestCaseMenu(scr, system, opener, session, false);
            main.addInternalFrame(menu[0], session);
            view.updateDisplay(scr.getP2Parameters());
        });
        RegExTextField ip = (RegExTextField) find(node, c -> c instanceof RegExTextField && "10.1.1.3".equals(((RegExTextField) c).getText()));
        SwingUtilities.invokeAndWait(() -> ip.setText("10.1.2.5"));

        click(menu[0], "Ok");
        assertTrue(message("Error!").endsWith("Starting IP is outside the subnet's range"));
        SwingUtilities.invokeAndWait(() -> ip.setText("10.1.1.5"));
        click(menu[0], "Ok");
        waitFor(() -> !menu[0].isVisible());
        saved = (P_TestNode) scr.getP2Parameters().get(NodeTest.NODE);
        assertEquals("eth1 10.1.1.5", saved.nodeInterface + " " + saved.ip);
    }
}
