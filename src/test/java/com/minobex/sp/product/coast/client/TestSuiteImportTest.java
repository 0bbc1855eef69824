package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInformationElement;
import com.minobex.sp.product.coast.server.TestSuiteWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Test suite import: a local .ste through the Test Suite Import window into the TAS stand-in (DISPLAY=:99). */
public class TestSuiteImportTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ToolWindows.stop();
    }

    private static void choose(File f) throws Exception
    {
        JFileChooser fc = (JFileChooser) find(dialog("Select Test Suite"), JFileChooser.class::isInstance);
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    @Test
    public void uploadAndImportACustomerSuiteAfterAFileOfAnotherTypeIsRefused() throws Exception
    {
        File dir = Files.createTempDirectory("suite").toFile();
        File ste = new File(dir, "MySuite.1.0.ste");
        MasterSessionInfo session = new MasterSessionInfo();
        session.createRepositoryInfo();
        session.getCommon().setName("S1");
        TestSuiteWriter w = new TestSuiteWriter(ste.getPath());
        w.setCustomerSuite(true);
        w.setSuiteName("MySuite");
        w.setSuiteVersion("1.0");
        w.setSessionsXML(MasterSessionInfoElement.FormatSessions(List.of(session)));
        w.addTestDataFile("data.csv", new ByteArrayInputStream("a,b\n1,2\n".getBytes()));
        ScriptInfo tc = new ScriptInfo(0, "nodetest", "nodetest.tcl", "");
        tc.setClassName("NodeTest");
        ScriptsElement roots = new ScriptsElement();
        roots.setScriptInfos(List.of(tc));
        w.setRootTestCasesXML(roots.formatElement());
        w.addTclFile("nodetest.jar", "the plug-in".getBytes());
        w.setSutsXML(new SutInformationElement().formatList(List.of(new SutInfo(7, "mme1", "10.2.0.1", "", 0, "10.2.0.2", "MME", "", "10.2.0.1", 0),
                new SutInfo(8, "sgw1", "10.2.0.3", "", 0, "10.2.0.4", "SGW", "", "10.2.0.3", 0))));
        w.complete();
        File notes = new File(dir, "notes.txt");
        Files.writeString(notes.toPath(), "not a suite");

        TestSuiteImporter frame = (TestSuiteImporter) ToolWindows.open(new TestSuiteImportInit());
        click(frame, "Browse");
        choose(notes);
        assertEquals("Test Suite files must end with extension \".ste\", try again.", message("Invalid file selected"));
        choose(ste);
        waitFor(() -> frame.sessionTable.getRowCount() == 1);
        assertEquals("S1 New", frame.sessionTable.getValueAt(0, 0) + " " + frame.sessionTable.getValueAt(0, 1));
        assertEquals("MySuite (1.0)", frame.suiteNameLabel.getText());
        click(frame, "Include SUTs");
        click(frame, "Import");
        assertEquals("Test suite imported: 5 items", message("Test Suite Import"));
        assertTrue(ToolWindows.tas.store.sutHandler.has("mme1") && ToolWindows.tas.store.sutHandler.has("sgw1"));
        assertTrue(ToolWindows.tas.store.repositoryItems.containsKey(RepositoryItemInfo.TYPE_MASTER_SESSION + ":0:S1"));
        // the root test case where the repository chooser lists it, its jar where TestCaseManager fetches it
        assertEquals("nodetest", RepositoryQuery.getItems(new RepositoryQuery().query(0, RepositoryItemInfo.TYPE_TEST_CASE, null)).iterator().next().getName());
        assertEquals("the plug-in", Files.readString(ToolWindows.tas.store.file("repo/type3/uid-3/nodetest.jar").toPath()));
    }

    /** An option change has the TAS display the suite again: the root test cases stay the suite's own. */
    @Test
    public void anOptionChangeRedisplaysOnlyTheSuitesRootTestCases() throws Exception
    {
        File ste = new File(Files.createTempDirectory("suite").toFile(), "Roots.1.0.ste");
        TestSuiteWriter w = new TestSuiteWriter(ste.getPath());
        w.setCustomerSuite(true);
        w.setSuiteName("Roots");
        w.setSuiteVersion("1.0");
        ScriptInfo tc = new ScriptInfo(0, "roottest", "roottest.tcl", "");
        tc.setClassName("RootTest");
        ScriptsElement roots = new ScriptsElement();
        roots.setScriptInfos(List.of(tc));
        w.setRootTestCasesXML(roots.formatElement());
        w.addTclFile("roottest.jar", "the plug-in".getBytes());
        w.complete();

        TestSuiteImporter frame = (TestSuiteImporter) ToolWindows.open(new TestSuiteImportInit());
        click(frame, "Browse");
        choose(ste);
        waitFor(() -> frame.rootTable.getRowCount() == 1);
        click(frame, "Include SUTs");
        SwingUtilities.invokeAndWait(() -> { }); // the redisplay has run
        assertEquals(1, frame.rootTable.getRowCount());
        assertEquals("roottest", frame.rootTable.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
