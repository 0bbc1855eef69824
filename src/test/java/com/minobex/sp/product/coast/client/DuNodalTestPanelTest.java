package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.click;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.dialog;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.find;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.onEdt;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalririx.ls.oran.simnovator.client.LogsPanel;
import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJComboBox;
import com.minobex.sp.product.coast.client.apps.dunodal.DuNodalTestPanel;
import com.minobex.sp.product.coast.client.apps.runscr.RunscrMenuInit;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.AddSimnovatorRequest;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorParser;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;

import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import tasstub.OranRequests;
import tasstub.TasStandIn;

/** A DU nodal test through its window, opened by the product menu's New DU Nodal Test, licensed by the test's own switch. */
public class DuNodalTestPanelTest
{
    private static TasStandIn tas;

    @BeforeClass
    public static void login() throws Exception
    {
        tas = AdminStandIn.start(ClientListenerHub.getInstance()::processNotificationMessage); // as ConnectionEventHandler hands them on
        for (String k : new String[] {"a_du_nodal", "a_du_nodal_ue_sim"})
        {
            AdminStandIn.user.setProperty(k, "ON");
        }
        AdminStandIn.user.setProperty("a_du_nodal_max_sims", "2");
        SystemCapabilities.init(AppContext.getLicense());
        OranRequests.licensed = true;
        SimnovatorInfo sim = new SimnovatorInfo();
        sim.setName("sim-1");
        sim.setType("UESim");
        sim.setAddress("127.0.0.2");
        sim.setPort(9000);
        sim.setLicenseId("LIC-1");
        AddSimnovatorRequest add = new AddSimnovatorRequest();
        add.setSimnovator(sim);
        SimnovatorParser added = new SimnovatorParser();
        added.setInfo(new SimnovatorInfo());
        added.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(AdminStandIn.connection.send(0, 79, "PRODUCT", add.toXml(true), 15000L).getBody()))).getDocumentElement());
        Vector<SimnovatorInfo> sims = new Vector<>();
        sims.add(added.getInfo());
        new ConfigInfoCache().setSimnovators(sims); // as the product's login fills it
        onEdt(() -> new MainMenu(null).display());
    }

    @AfterClass
    public static void stop() throws Exception
    {
        OranRequests.licensed = false;
        AdminStandIn.user.setProperty("a_du_nodal", "OFF");
        tas.stop();
        Thread.sleep(1000); // the panels' pending requests end with "Connection closed"
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); }); // no panel or dialog left for the next test class
    }

    private static DuNodalTestPanel newTest() throws Exception
    {
        JMenuItem[] items = {null};
        onEdt(() -> items[0] = Arrays.stream(new RunscrMenuInit().getJMenuItems()).filter(i -> i != null && "New DU Nodal Test".equals(i.getText())).findFirst().get());
        SwingUtilities.invokeLater(items[0]::doClick);
        DuNodalTestPanel[] panel = {null};
        waitFor(() -> Arrays.stream(MainMenu.getInstance().getDesktop().getAllFrames())
                .anyMatch(f -> f instanceof DuNodalTestPanel && f.getTitle().endsWith("<New>") && (panel[0] = (DuNodalTestPanel) f).isShowing()));
        return panel[0];
    }

    @Test
    public void saveAsThroughTheRepositoryDialog() throws Exception
    {
        DuNodalTestPanel panel = newTest();
        SSEJComboBox<?> sims = find(panel, SSEJComboBox.class, c -> c.getItemCount() == 2);
        onEdt(() -> sims.setSelectedIndex(1));
        click(panel, "Save");
        JDialog[] saveAs = {null};
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof RepositoryItemDialog2 && w.isShowing() && (saveAs[0] = (JDialog) w) != null));
        JList<?> libraries = find(saveAs[0], JList.class, l -> true);
        SwingUtilities.invokeLater(() -> libraries.setSelectedIndex(RepositoryDialogsTest.indexOf(libraries, "sms")));
        waitFor(() -> saveAs[0].getTitle().equals("Save DU Nodal Test in sms"));
        click(saveAs[0], "Save"); // no name yet
        JDialog error = dialog("Error");
        assertEquals("No name entered", find(error, JOptionPane.class, p -> true).getMessage());
        click(error, "OK");
        JTextField name = find(saveAs[0], JTextField.class, f -> f.getToolTipText() != null && f.getToolTipText().startsWith("Name is"));
        onEdt(() -> name.setText("dn1"));
        click(saveAs[0], "Save");
        waitFor(() -> panel.getTitle().equals("DU Nodal Test - sms/dn1"));
        assertTrue(find(panel, AbstractButton.class, b -> "Run".equals(b.getText())).isEnabled()); // saved: it may run
    }

    @Test
    public void editExportImportRunSeeLogsStop() throws Exception
    {
        DuNodalTestPanel[] panel = {newTest()};
        AbstractButton run = find(panel[0], AbstractButton.class, b -> "Run".equals(b.getText()));
        assertTrue(!run.isEnabled()); // a new test is not saved yet
        AbstractButton export = find(panel[0], AbstractButton.class, b -> "Export to a json file".equals(b.getToolTipText()));
        SwingUtilities.invokeLater(export::doClick); // no Simnovator chosen yet
        JDialog error = dialog("Error");
        assertEquals("Please select a valid simnovator.", find(error, JOptionPane.class, p -> true).getMessage());
        click(error, "OK");

        SSEJComboBox<?> sims = find(panel[0], SSEJComboBox.class, c -> c.getItemCount() == 2);
        onEdt(() -> sims.setSelectedIndex(1));
        File json = new File(Files.createTempDirectory("dunodal").toFile(), "test.json");
        SwingUtilities.invokeLater(export::doClick);
        choose(dialog("Save Configuration"), json);
        waitFor(() -> json.length() > 0);
        String saved = Files.readString(json.toPath());
        assertTrue(saved, saved.contains("\"testActivity\":\"Capacity\""));

        SwingUtilities.invokeLater(find(panel[0], AbstractButton.class, b -> "Import from a json file".equals(b.getToolTipText()))::doClick);
        choose(dialog("Open Configuration"), json);
        waitFor(run::isEnabled); // loaded: it may run

        SwingUtilities.invokeLater(run::doClick);
        AbstractButton stop = find(panel[0], AbstractButton.class, b -> "Stop".equals(b.getText()) && b.isEnabled());
        JTabbedPane tabs = find(panel[0], JTabbedPane.class, t -> t.indexOfTab("UE SIM") >= 0);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("UE SIM")));
        JTabbedPane ueTabs = find(panel[0], JTabbedPane.class, t -> t.indexOfTab("Logs") >= 0);
        onEdt(() -> ueTabs.setSelectedIndex(ueTabs.indexOfTab("Logs")));
        JTable logs = find(find(panel[0], LogsPanel.class, p -> true), JTable.class, t -> t.getRowCount() > 0);
        assertTrue(String.valueOf(logs.getValueAt(0, logs.getColumnCount() - 1)).contains("RUNNING"));
        SwingUtilities.invokeLater(stop::doClick);
        waitFor(() -> !stop.isEnabled() && run.isEnabled());
    }

    @Test
    public void importOfAFileWithoutSimnovatorIdKeepsTheEntries() throws Exception
    {
        DuNodalTestPanel panel = newTest();
        SSEJComboBox<?> sims = find(panel, SSEJComboBox.class, c -> c.getItemCount() == 2);
        onEdt(() -> sims.setSelectedIndex(1));
        JList<?> list = find(panel, JList.class, l -> l.getModel().getSize() == 1 && String.valueOf(l.getModel().getElementAt(0)).startsWith("1/"));
        String entry = String.valueOf(list.getModel().getElementAt(0));
        File json = new File(Files.createTempDirectory("dunodal").toFile(), "bad.json");
        Files.writeString(json.toPath(), "{\"simnovators\":[{\"cellConfig\":{}}]}"); // the mistake: no simnovatorId
        SwingUtilities.invokeLater(find(panel, AbstractButton.class, b -> "Import from a json file".equals(b.getToolTipText()))::doClick);
        choose(dialog("Open Configuration"), json);
        JDialog error = dialog("Error");
        assertEquals("Invalid Simnovus Configurations", find(error, JOptionPane.class, p -> true).getMessage());
        click(error, "OK");
        assertEquals(1, list.getModel().getSize()); // the entry before the import is still there
        assertEquals(entry, String.valueOf(list.getModel().getElementAt(0)));
    }

    private static void choose(JDialog dialog, File file) throws Exception
    {
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() ->
        {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }
}
