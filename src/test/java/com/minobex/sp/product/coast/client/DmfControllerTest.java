package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.product.coast.client.tcprofile.DmfFrame;
import com.minobex.sp.product.coast.client.tcprofile.HttpQuicSettingsPanel;
import com.minobex.sp.product.coast.client.tcprofile.LiteDmfFrame;
import com.minobex.sp.product.coast.client.tcprofile.MessageEditorFrame;
import com.minobex.sp.product.coast.client.tcprofile.MessagePanel;
import com.minobex.sp.product.coast.client.tcprofile.SequenceDiagramFrame;
import com.minobex.sp.product.coast.comm.tcprofile.Command;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.LiteToAdvancedConverter;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.QuicInfo;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A test case's DMF as TestCaseSystem.openDmf opens it, saved to the TAS stand-in and reopened: a new
 * lite one (closed by its title bar X); an HTTPS one (as an imported suite brings it) in DmfFrame, a message edited. DISPLAY=:99.
 */
public class DmfControllerTest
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

    /** The test case window the DMF editors open from, and the DMFs they add to it. */
    private final SSEJInternalFrame testCase = new SSEJInternalFrame("Test Case");
    private final List<P_DMF.Pair> added = new ArrayList<>();
    private final DmfController.UpdateDmfInterface updater = new DmfController.UpdateDmfInterface() {
        public void addDmf(P_DMF.Pair dmf) { added.add(dmf); }
        public void updateDmf(int index, P_DMF.Pair dmf) { }
    };

    /** Stores the DMF in library 1 of the TAS stand-in and opens it from the test case window. */
    private void storeAndOpen(TcProfileInfo dmf) throws Exception
    {
        TcProfileElement element = new TcProfileElement();
        element.setInfo(dmf);
        ToolWindows.tas.store.repositoryItems.put("4:1:" + dmf.getCommon().getName(), element.formatElement());
        SwingUtilities.invokeAndWait(() -> {
            main.addInternalFrame(testCase, main);
            new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).open(new P_DMF.Pair(1, dmf.getCommon().getName()));
        });
    }

    /** An HTTPS DMF of uid 1 with this name, TLS 1.2, every cipher, and the server certificate and key of library 1. */
    private static TcProfileInfo httpsDmf(String name)
    {
        TcProfileInfo https = new TcProfileInfo();
        https.setDataProtocol(TcProfileInfo.HTTPS);
        https.getCommon().setUid(1);
        https.getCommon().setName(name);
        https.getTlsInfo().tlsv1_2 = true;
        java.util.Arrays.fill(https.getTlsInfo().ciphers, true);
        https.getTlsInfo().x509Tdf = new IdNamePair(1, "server.crt");
        https.getTlsInfo().privateKeyTdf = new IdNamePair(1, "server.key");
        return https;
    }

    @Test
    public void newLiteDmfIsSavedAndReopened() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            main.addInternalFrame(testCase, main);
            new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).createNew();
        });
        LiteDmfFrame editor = (LiteDmfFrame) find(main.getRootPane(), LiteDmfFrame.class::isInstance);

        click(editor, "Save");
        assertEquals("Empty definition", message("Error"));

        SwingUtilities.invokeAndWait(() -> {
            button(editor, "Add a connection").doClick();
            ((JTabbedPane) find(editor, JTabbedPane.class::isInstance)).setSelectedIndex(1);
            button(editor, "Add a new message after selected row (Insert)").doClick();
        });
        // the added message's data, typed in the message panel's Text tab
        MessagePanel data = (MessagePanel) find(editor, MessagePanel.class::isInstance);
        SwingUtilities.invokeAndWait(() -> {
            ((JTabbedPane) find(data, JTabbedPane.class::isInstance)).setSelectedIndex(1);
            ((JTextArea) find(data, JTextArea.class::isInstance)).setText("GET /");
        });
        click(editor, "Save");
        RepositoryItemDialog2 saveAs = (RepositoryItemDialog2) dialog("Save DMF.*");
        SwingUtilities.invokeAndWait(() -> saveAs.setName("web1"));
        click(saveAs, "Save");
        waitFor(() -> added.size() == 1);
        P_DMF.Pair saved = added.get(0);
        assertEquals("web1 lite", saved.name + " " + saved.protocol);

        SwingUtilities.invokeAndWait(editor::doDefaultCloseAction); // the title bar's X: closes as Close does
        assertFalse(editor.isDisplayable());
        SwingUtilities.invokeAndWait(() -> new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).open(new P_DMF.Pair(saved.library, "web1")));
        LiteDmfFrame reopened = (LiteDmfFrame) find(main.getRootPane(), LiteDmfFrame.class::isInstance);
        JTable messages = (JTable) find(reopened, c -> c instanceof JTable && ((JTable) c).getColumnCount() == 6);
        assertEquals(1, messages.getRowCount());
        assertEquals(5, messages.getValueAt(0, 4));
    }

    @Test
    public void httpsDmfWhoseConnectionRateLimitIsClearedIsSavedWithoutIt() throws Exception
    {
        TcProfileInfo https = httpsDmf("secure3");
        https.getTlsInfo().connRate = 100;
        Command get = new Command();
        get.client.message = "474554";
        https.getCommands().add(get);
        storeAndOpen(https);
        DmfFrame editor = (DmfFrame) find(main.getRootPane(), c -> c instanceof DmfFrame && ((DmfFrame) c).getTitle().endsWith("secure3"));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(editor, c -> c instanceof AbstractButton
                && "Limit Connection Rate (flows/s)".equals(((AbstractButton) c).getText()))).doClick());
        click(editor, "Save As");
        RepositoryItemDialog2 saveAs = (RepositoryItemDialog2) dialog("Save DMF.*");
        SwingUtilities.invokeAndWait(() -> saveAs.setName("secure4"));
        click(saveAs, "Save");
        waitFor(() -> added.size() == 1);
        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).open(new P_DMF.Pair(added.get(0).library, "secure4"));
        });
        DmfFrame reopened = (DmfFrame) find(main.getRootPane(), c -> c instanceof DmfFrame && ((DmfFrame) c).getTitle().endsWith("secure4"));
        assertEquals(0, reopened.getDmf().getTlsInfo().connRate);
        SwingUtilities.invokeAndWait(reopened::dispose);
    }

    @Test
    public void httpsDmfMessageIsEditedSavedAsAndReopened() throws Exception
    {
        TcProfileInfo https = httpsDmf("secure1");
        Command get = new Command();
        get.client.message = "474554";
        get.client.sendDelay = 7;
        get.server.message = "4F4B";
        https.getCommands().add(get);
        storeAndOpen(https);
        DmfFrame editor = (DmfFrame) find(main.getRootPane(), DmfFrame.class::isInstance);
        JTabbedPane tabs = (JTabbedPane) find(editor, JTabbedPane.class::isInstance);
        assertEquals("Messages TLS", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1));
        JTable messages = (JTable) find(editor, c -> c instanceof JTable && "Sender".equals(((JTable) c).getColumnName(1)));
        assertEquals("1 Client 3, 1 Server 2", messages.getValueAt(0, 0) + " " + messages.getValueAt(0, 1) + " " + messages.getValueAt(0, 2)
                + ", " + messages.getValueAt(1, 0) + " " + messages.getValueAt(1, 1) + " " + messages.getValueAt(1, 2));

        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = messages.getCellRect(0, 1, true);
            messages.setRowSelectionInterval(0, 0);
            messages.dispatchEvent(new MouseEvent(messages, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        MessageEditorFrame message = (MessageEditorFrame) find(main.getRootPane(), MessageEditorFrame.class::isInstance);
        LongTextField delay = (LongTextField) find(message, c -> c instanceof LongTextField && "7".equals(((LongTextField) c).getText()));
        SwingUtilities.invokeAndWait(() -> delay.setText("250"));
        click(message, "Ok");
        waitFor(() -> !message.isDisplayable());

        click(editor, "Save As");
        RepositoryItemDialog2 saveAs = (RepositoryItemDialog2) dialog("Save DMF.*");
        SwingUtilities.invokeAndWait(() -> saveAs.setName("secure2"));
        click(saveAs, "Save");
        waitFor(() -> added.size() == 1);
        assertEquals("secure2 https", added.get(0).name + " " + added.get(0).protocol);

        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).open(new P_DMF.Pair(added.get(0).library, "secure2"));
        });
        DmfFrame reopened = (DmfFrame) find(main.getRootPane(), DmfFrame.class::isInstance);
        assertEquals(250, reopened.getDmf().getCommands().get(0).client.sendDelay);
        assertEquals("474554", reopened.getDmf().getCommands().get(0).client.message.toUpperCase());
    }

    @Test
    public void anOpenedQuicDmfKeepsItsQuicVersionAndStreamCountOnSave() throws Exception
    {
        for (String stored : new String[] {"43 1", "50 4"})
        {
            QuicInfo quic = new QuicInfo();
            quic.url = "http://10.0.0.1/";
            quic.version = stored.split(" ")[0];
            quic.streamsPerConn = Integer.parseInt(stored.split(" ")[1]);
            quic.clientPortReuseTime = 0;
            quic.x509Tdf = new IdNamePair(1, "server.pem");
            quic.privateKeyTdf = new IdNamePair(1, "server.pkcs8");
            QuicInfo saved = new QuicInfo();
            String[] error = {"not saved"};
            SwingUtilities.invokeAndWait(() -> {
                HttpQuicSettingsPanel panel = new HttpQuicSettingsPanel(null, true, null);
                panel.loadProfile(quic, false); // as DmfFrame shows a DMF it opened
                error[0] = panel.saveProfile(saved);
            });
            assertNull(error[0]);
            assertEquals(stored, saved.version + " " + saved.streamsPerConn);
        }
    }

    @Test
    public void liteDmfWithControlPacketsButNoHeaderSizeIsRefusedOnSave() throws Exception
    {
        TcProfileInfo lite = new TcProfileInfo();
        lite.setDataProtocol("lite");
        lite.getCommon().setUid(1);
        lite.getCommon().setName("lite3");
        Connection5Tuple connection = new Connection5Tuple();
        connection.protocol = "tcp";
        lite.liteConnections.add(connection);
        Message m = new Message(Message.CLIENT_TO_SERVER);
        m.message = "4142";
        lite.liteMessages.add(m);
        lite.setNumTxCtlPkts(1);
        storeAndOpen(lite);
        LiteDmfFrame editor = (LiteDmfFrame) find(main.getRootPane(), LiteDmfFrame.class::isInstance);
        click(editor, "Save");
        assertEquals("Tx # of Control Packets must be 0 when Header Size is 0", message("Error"));
        SwingUtilities.invokeAndWait(editor::dispose);
    }

    @Test
    public void liteDmfWhoseSubflowConnectionComesBackConvertsEachMessageOnce() throws Exception
    {
        TcProfileInfo lite = new TcProfileInfo();
        lite.getCommon().setName("lite2");
        for (int c = 0; c < 2; c++)
        {
            Connection5Tuple connection = new Connection5Tuple();
            connection.protocol = "tcp";
            lite.liteConnections.add(connection);
        }
        for (int c : new int[] {1, 0, 1})
        {
            Message m = new Message(Message.CLIENT_TO_SERVER);
            m.connectionIndex = c;
            m.message = "4" + (lite.liteMessages.size() + 1);
            lite.liteMessages.add(m);
        }
        LiteToAdvancedConverter converter = new LiteToAdvancedConverter(lite);
        assertNull(converter.convert());
        StringBuilder sent = new StringBuilder();
        for (Command c : converter.getConvertedDmfs()[1].getCommands())
            sent.append(c.client.message.isEmpty() ? "" : c.client.message + " ");
        assertEquals("41 43 ", sent.toString());
    }

    @Test
    public void liteDmfMessageWithCertOffsetAndAutoFillOpens() throws Exception
    {
        TcProfileInfo lite = new TcProfileInfo();
        lite.setDataProtocol("lite");
        Connection5Tuple connection = new Connection5Tuple();
        connection.protocol = "tcp";
        lite.liteConnections.add(connection);
        Message m = new Message(Message.CLIENT_TO_SERVER);
        m.message = "4142434445464748";
        m.autoFills = new Object[][] {{Message.AutoFillType.Session_Offset.tclValue, Message.AF_F_32, 4, ""}};
        lite.liteMessages.add(m);
        TcProfileElement element = new TcProfileElement();
        element.setInfo(lite);
        // a message stored with its cert offset in the eci attribute gets a Cert Insert row before the later auto-fill
        TcProfileElement reader = new TcProfileElement();
        assertTrue(reader.parseElement(XMLHandler.instance().parse(element.formatElement().replace("<m ", "<m eci=\"2\" "))));
        assertEquals(Message.AutoFillType.Cert_Insert.tclValue, reader.getInfo().liteMessages.get(0).autoFills[0][0]);
    }

    @Test
    public void sequenceDiagramOfTwoSubflowsSendingToEachOtherOpens() throws Exception
    {
        ArrayList<TcProfileInfo> flows = new ArrayList<TcProfileInfo>();
        for (int to : new int[] {0, 1, 0}) // the main flow sends to subflow 0, subflow 0 to subflow 1, and 1 back to 0
        {
            TcProfileInfo flow = new TcProfileInfo();
            flow.getCommon().setName("flow" + flows.size());
            Command send = new Command();
            send.triggers = new int[] {0, to, Command.EVT_USER1.getId()};
            flow.getCommands().add(send);
            flows.add(flow);
        }
        SequenceDiagramFrame[] diagram = {null};
        SwingUtilities.invokeAndWait(() -> diagram[0] = new SequenceDiagramFrame(flows, new SSEJInternalFrame()));
        SwingUtilities.invokeAndWait(diagram[0]::dispose);
    }

    private static AbstractButton button(Component root, String tip)
    {
        return (AbstractButton) find((java.awt.Container) root, c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()));
    }
}
