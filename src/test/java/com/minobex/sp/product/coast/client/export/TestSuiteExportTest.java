package com.minobex.sp.product.coast.client.export;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.server.TestSuiteReader;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Test suite export: a kept test session through the Test Suite Export window into a local .ste (DISPLAY=:99). */
public class TestSuiteExportTest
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

    @Test
    public void exportAKeptSessionAfterTheMissingSuiteNameIsAskedFor() throws Exception
    {
        MasterSessionInfo session = new MasterSessionInfo();
        session.createRepositoryInfo();
        session.getCommon().setName("S1");
        MasterSessionInfoElement e = new MasterSessionInfoElement();
        e.setSessionInfo(session);
        assertEquals(200, new RepositoryClient().save(e.formatElement(), 0, false, null).getStatusCode());

        ExportTabSet tabs = (ExportTabSet) find(ToolWindows.open(new TestSuiteExportInit()), ExportTabSet.class::isInstance);
        waitFor(() -> tabs.testPanel.libraryTable.getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> tabs.testPanel.libraryTable.setRowSelectionInterval(0, 0));
        click(tabs.testPanel, ">>");
        waitFor(() -> tabs.testPanel.exportTable.getRowCount() == 1 && tabs.testPanel.libraryTable.getRowCount() == 0);

        click(tabs, "Export");
        assertEquals("Suite Name must be filled out", message("Error"));
        SwingUtilities.invokeAndWait(() -> {
            tabs.suiteNameField.setText("MySuite");
            tabs.versionField.setText("1");
        });
        click(tabs, "Export");
        click(dialog("Export Items Confirmation"), "Yes");
        File ste = new File(Files.createTempDirectory("export").toFile(), "MySuite.ste");
        JFileChooser fc = (JFileChooser) find(dialog("Save"), JFileChooser.class::isInstance);
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(ste);
            fc.approveSelection();
        });
        assertEquals("Test Suite successfully exported.", message("Export Test Suite"));

        TestSuiteReader suite = new TestSuiteReader(ste.getPath());
        assertEquals("MySuite 24.3.1", suite.getSuiteName() + " " + suite.getSuiteVersion());
        assertTrue(suite.isCustomerSuite());
        assertTrue(suite.getSessionTestCasesXML().contains("S1"));
        suite.complete();
    }
}
