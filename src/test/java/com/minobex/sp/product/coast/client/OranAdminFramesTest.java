package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.product.coast.client.apps.dunodal.SimnovatorAdminInit;
import com.minobex.sp.product.coast.client.apps.dunodal.VertexAdminInit;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SystemCapabilities;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.OranRequests;

/** Vertices and Simnovators through their admin windows (Tests menu); DU nodal licensed by the test's own calls. */
public class OranAdminFramesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ToolWindows.start();
        for (String k : new String[] {"a_du_nodal", "a_du_nodal_ue_sim", "a_du_nodal_vertex"}) ToolWindows.info.setProperty(k, "ON");
        ToolWindows.info.setProperty("a_du_nodal_licenses", "LIC-1");
        SystemCapabilities.init(AppContext.getLicense());
        OranRequests.licensed = true;
        ConfigChangeDispatcher.getInstance(); // as the product's login registers it
    }

    @AfterClass
    public static void stop() throws Exception
    {
        OranRequests.licensed = false;
        ToolWindows.info.setProperty("a_du_nodal", "OFF");
        ServerConnection.getInstance().setClosedConnectionListener(null); // no late logout of the next test class's connection
        ToolWindows.stop();
    }

    private static Component tip(JInternalFrame f, String tip)
    {
        return find(f, c -> c instanceof JComponent && tip.equals(((JComponent) c).getToolTipText()));
    }

    private static JFormattedTextField port(JInternalFrame f, String kind)
    {
        return (JFormattedTextField) tip(f, kind.equals("Vertex") ? "The port of the Vertext" : "The port of the Simnovator");
    }

    private static List<String> names(JInternalFrame f) throws Exception
    {
        JList<?> l = (JList<?>) find(f, JList.class::isInstance);
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < l.getModel().getSize(); i++) names.add(l.getModel().getElementAt(i).toString()); });
        return names;
    }

    private static void select(JInternalFrame f, String name) throws Exception
    {
        JList<?> l = (JList<?>) find(f, JList.class::isInstance);
        int i = names(f).indexOf(name);
        SwingUtilities.invokeAndWait(() -> l.setSelectedIndex(i));
    }

    /** Add, a name, then the form filled (address, port, what more is set) and saved. */
    private static void add(JInternalFrame f, String kind, String name, String address, long port, Runnable more) throws Exception
    {
        click(f, "Add");
        JDialog d = dialog("Add New " + kind);
        JTextField n = (JTextField) find(d, JTextField.class::isInstance);
        SwingUtilities.invokeAndWait(() -> n.setText(name));
        click(d, "OK");
        waitFor(() -> !d.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) tip(f, "The " + kind + "'s IP Address")).setText(address);
            port(f, kind).setValue(port);
            more.run();
        });
        click(f, "Save");
    }

    /** The first entry's port (and what more is set) changed, the second deleted, the first tested. */
    private static void modifyDeleteTest(JInternalFrame f, String kind, String test, Runnable more) throws Exception
    {
        List<String> both = names(f);
        select(f, both.get(0));
        click(f, "Edit");
        SwingUtilities.invokeAndWait(() -> { port(f, kind).setValue(4000L); more.run(); });
        click(f, "Save");
        select(f, both.get(1));
        click(f, "Delete");
        click(dialog("Delete " + kind), "Yes");
        waitFor(() -> names(f).equals(both.subList(0, 1)));
        select(f, both.get(0));
        click(f, test);
    }

    @Test
    public void verticesThenSimnovatorsAddedModifiedDeletedAndTested() throws Exception
    {
        JInternalFrame vertices = ToolWindows.open(new VertexAdminInit());
        add(vertices, "Vertex", "vx-1", "127.0.0.3", 0, () -> { });
        assertEquals("Port must be greater than or equal to 1 and less than or equal to 65535", message("Error")); // the mistake: no port
        click(vertices, "Cancel");
        add(vertices, "Vertex", "vx-1", "127.0.0.3", 8443, () -> { });
        waitFor(() -> names(vertices).size() == 1);
        add(vertices, "Vertex", "vx-2", "127.0.0.4", 8443, () -> { });
        waitFor(() -> names(vertices).size() == 2);
        modifyDeleteTest(vertices, "Vertex", "Test Connect", () -> { });
        assertEquals("Vertex Test Connection OK", message("Vertex Test Connection"));
        assertEquals(4000, ConfigInfoCache.getInstance().getVertexByName("vx-1").getPort());

        JInternalFrame sims = ToolWindows.open(new SimnovatorAdminInit());
        Runnable ueSim = () -> {
            ((JComboBox<?>) tip(sims, "The Simnovator's Type")).setSelectedItem("UESim");
            ((JComboBox<?>) tip(sims, "The license ID")).setSelectedItem("LIC-1");
        };
        add(sims, "Simnovator", "sim-1", "127.0.0.", 3002, ueSim);
        assertEquals("Invalid Simnovator IP Address", message("Error")); // the mistake: an address cut short
        click(sims, "Cancel");
        add(sims, "Simnovator", "sim-1", "127.0.0.5", 3002, ueSim);
        waitFor(() -> names(sims).size() == 1);
        add(sims, "Simnovator", "sim-2", "127.0.0.6", 3002, ueSim);
        waitFor(() -> names(sims).size() == 2);
        modifyDeleteTest(sims, "Simnovator", "Test License", () -> ((JComboBox<?>) tip(sims, "The associated Vertex ID")).setSelectedItem(
                ((JComboBox<?>) tip(sims, "The associated Vertex ID")).getItemAt(2)));
        assertEquals("Simnovator Test License OK", message("Simnovator Test License"));
        SimnovatorInfo sim = ConfigInfoCache.getInstance().getSimnovatorByName("sim-1");
        assertEquals("4000 LIC-1 " + ConfigInfoCache.getInstance().getVertexByName("vx-1").getId(), sim.getPort() + " " + sim.getLicenseId() + " " + sim.getVertexId());
        click(sims, "Edit");
        SwingUtilities.invokeAndWait(() -> port(sims, "Simnovator").setValue(4002L));
        OranRequests.licensed = false; // the TAS rejects the change
        click(sims, "Save");
        assertEquals("DU Nodal testing is not licensed", message("Error"));
        OranRequests.licensed = true;
        click(sims, "Close"); // the rejected edit is still unsaved
        click(dialog("Unsaved Changes"), "No");
        waitFor(() -> !sims.isVisible());
        select(vertices, "vx-1");
        click(vertices, "Edit");
        SwingUtilities.invokeAndWait(() -> port(vertices, "Vertex").setValue(4001L));
        click(vertices, "Close"); // unsaved edit: Yes saves it to vx-1, not as another vertex
        click(dialog("Unsaved Changes"), "Yes");
        waitFor(() -> ConfigInfoCache.getInstance().getVertexByName("vx-1").getPort() == 4001);
        assertEquals(List.of("vx-1"), names(vertices));
    }
}
