package com.minobex.sp.product.coast.client.message;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalririx.ls.pcap.WizardFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.product.coast.client.DmfController;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.client.tcprofile.LiteDmfFrame;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

/** The PDML import of the lite DMF editor: a two packet UDP exchange becomes two messages. DISPLAY=:99. */
public class PdmlImportTest
{
    private static final String PACKET = "<packet><proto name=\"geninfo\"><field name=\"timestamp\" value=\"1700000000.%d00000000\"/></proto>"
            + "<proto name=\"ip\" pos=\"14\" size=\"20\"><field name=\"ip.ttl\" show=\"64\"/><field name=\"ip.src\" show=\"%s\"/><field name=\"ip.dst\" show=\"%s\"/></proto>"
            + "<proto name=\"udp\" pos=\"34\" size=\"8\"><field name=\"udp.srcport\" show=\"%d\"/><field name=\"udp.dstport\" show=\"%d\"/></proto>"
            + "<proto name=\"data\" pos=\"42\" size=\"2\"><field name=\"data\" pos=\"42\" size=\"2\" value=\"%s\"/></proto></packet>";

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
    public void pdmlPacketsBecomeLiteMessages() throws Exception
    {
        File dir = Files.createTempDirectory("pdml").toFile();
        File broken = new File(dir, "broken.pdml");
        Files.write(broken.toPath(), "not a packet list".getBytes());
        File pdml = new File(dir, "echo.pdml");
        Files.write(pdml.toPath(), ("<pdml>" + String.format(PACKET, 1, "10.0.0.1", "10.0.0.2", 5000, 6000, "6869")
                + String.format(PACKET, 2, "10.0.0.2", "10.0.0.1", 6000, 5000, "6f6b") + "</pdml>").getBytes());
        SSEJInternalFrame testCase = new SSEJInternalFrame("Test Case");
        List<P_DMF.Pair> saved = new ArrayList<>();
        DmfController.UpdateDmfInterface updater = new DmfController.UpdateDmfInterface() {
            public void addDmf(P_DMF.Pair dmf) { saved.add(dmf); }
            public void updateDmf(int index, P_DMF.Pair dmf) { }
        };
        SwingUtilities.invokeAndWait(() -> {
            main.addInternalFrame(testCase, main);
            new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).createNew();
        });
        LiteDmfFrame editor = (LiteDmfFrame) find(main.getRootPane(), LiteDmfFrame.class::isInstance);
        click(editor, "Import PDML");
        WizardFrame closed = (WizardFrame) find(main.getRootPane(), WizardFrame.class::isInstance);
        SwingUtilities.invokeAndWait(closed::doDefaultCloseAction); // the close box (X) cancels, as Cancel does
        assertFalse(closed.isVisible() || editor.hasHourGlass());
        click(editor, "Import PDML");
        WizardFrame wizard = (WizardFrame) find(main.getRootPane(), WizardFrame.class::isInstance);

        choose(wizard, broken);
        click(wizard, "Next");
        assertEquals("Error Occurred Reading/Parsing Pdml", message("Message"));

        choose(wizard, pdml);
        for (int page = 2; page <= 5; page++)
        {
            click(wizard, "Next");
            int p = page;
            waitFor(() -> wizard.getTitle().contains("Page " + p));
        }
        click(wizard, "Finish");
        waitFor(() -> !wizard.isVisible());
        JTable messages = (JTable) find(editor, c -> c instanceof JTable && ((JTable) c).getColumnCount() == 6);
        assertEquals(2, messages.getRowCount());
        assertEquals("6869 6f6b", messages.getValueAt(0, 5) + " " + messages.getValueAt(1, 5));

        click(editor, "Save");
        RepositoryItemDialog2 saveAs = (RepositoryItemDialog2) dialog("Save DMF.*");
        SwingUtilities.invokeAndWait(() -> saveAs.setName("echo"));
        click(saveAs, "Save");
        waitFor(() -> saved.size() == 1);
        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            testCase.dispose();
        });
    }

    @Test
    public void aFieldWrittenInsideThePaddingIsCutOutOfIt() throws Exception
    {
        PacketParser.Span padding = new PacketParser.Span(0, 9);
        PacketParser.Span tail = padding.removeRange(4, 5);
        assertEquals("0-3 6-9", padding.start + "-" + padding.end + " " + tail.start + "-" + tail.end);
    }

    @Test
    public void aPdmlNamingAnExternalDtdIsReadWithoutFetchingIt() throws Exception
    {
        Node root = TextEncoder.getInstance().decode("<?xml version=\"1.0\"?><!DOCTYPE pdml SYSTEM \"pdml.dtd\"><pdml/>");
        assertEquals("pdml", root == null ? null : root.getNodeName());
    }

    private static void choose(WizardFrame wizard, File file) throws Exception
    {
        click(wizard, "Browse...");
        JFileChooser chooser = (JFileChooser) find(dialog("Select"), JFileChooser.class::isInstance);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
