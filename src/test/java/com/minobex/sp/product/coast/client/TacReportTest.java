package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tools -> Generate TAC Report against the TAS stand-in: the exported session, the client's and the TAS's logs and status in one zip (DISPLAY=:99). */
public class TacReportTest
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
    public void reportNamedWithoutExtensionIsWrittenAsZip() throws Exception
    {
        TacReportMenuItem item = new TacReportMenuItem();
        SwingUtilities.invokeLater(item::doClick);
        JFileChooser fc = (JFileChooser) find(dialog("Save"), JFileChooser.class::isInstance);
        File dir = Files.createTempDirectory("tac").toFile();
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(new File(dir, "run1"));
            fc.approveSelection();
        });
        assertEquals("TAC Report Generated", message("Complete"));
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zip = new ZipFile(new File(dir, "run1.zip")))
        {
            for (ZipEntry e : java.util.Collections.list(zip.entries()))
            {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes()));
            }
        }
        assertEquals("[RTLogs.txt, TAC_-1.ste, TAC_ClientLog.txt, TAS-Status.csv, TS-Features.txt]", entries.keySet().toString());
        assertTrue(entries.get("TAS-Status.csv").startsWith("RID,User,Started"));
        assertTrue(entries.get("RTLogs.txt"), entries.get("RTLogs.txt").contains("Log search"));
        assertTrue(entries.get("TAC_ClientLog.txt").contains("GTRG.started"));
    }
}
