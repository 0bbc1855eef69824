package com.minobex.sp.product.coast.client.avp;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.testcase.GenericAvpPane;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Editing a test case's VSA and generic AVP parameters through their panes: the VSA/AVP windows and the templates the TAS keeps. */
public class VsaConfigFrameTest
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
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    private static JInternalFrame frame(String title) throws Exception
    {
        JInternalFrame[] f = {null};
        waitFor(() -> (f[0] = (JInternalFrame) find(main.getLayeredPane(), c -> c instanceof JInternalFrame && c.isShowing() && title.equals(((JInternalFrame) c).getTitle()))) != null);
        return f[0];
    }

    private static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void tip(JInternalFrame f, String tip)
    {
        AbstractButton b = (AbstractButton) find(f, c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()));
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The pane in a test case's window, its Edit... clicked. */
    private static void edit(JComponent pane) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            SSEJInternalFrame testCase = new SSEJInternalFrame("Test Case");
            testCase.getContentPane().add(pane);
            testCase.pack();
            main.addInternalFrame(testCase, main);
        });
        click(pane, "Edit...");
    }

    @Test
    public void anAvpSavedAsTemplateIsListedUntilDeletedAndAVendorAddedIsKept() throws Exception
    {
        VsaPane.Attr attr = new VsaPane.Attr();
        attr.type = String.valueOf(VsaInfo.GENERIC_AVP_CLIENT);
        GenericAvpPane pane = new GenericAvpPane(attr, null);
        VsaInfo avp = new VsaInfo();
        avp.version = VsaInfo.VER_AVP;
        avp.type = 263;
        avp.typeName = "Session-Id";
        avp.format = VsaInfo.AVP_TEXT;
        avp.value = "s1";
        pane.getValue().add(avp);
        edit(pane);
        AvpDatabaseFrame db = (AvpDatabaseFrame) frame("AVP Database");
        SwingUtilities.invokeAndWait(() -> db.avpTablePane.selectRow(0));
        tip(db, "Save selected AVP(s) as templates");
        javax.swing.JDialog save = ToolWindows.dialog("Save as AVP Template");
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(save, JTextField.class::isInstance)).setText("sid"));
        click(save, "OK");

        tip(db, "Add AVP Template(s) (Alt-O)");
        VsaTemplateFrame templates = (VsaTemplateFrame) frame("AVP Saved Templates");
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                ((JComboBox) field(templates, "libraryCombo")).setSelectedIndex(1); // Global
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
        javax.swing.JTable table = (javax.swing.JTable) field(templates, "table");
        // the window's lists come in order on the one connection: once a later request is answered, both are shown
        new AvpDatabase(1).loadVendors(null, () -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, table.getRowCount());
        assertEquals("sid", table.getValueAt(0, 0));
        assertEquals(263, table.getValueAt(0, 1));

        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(templates, "Delete");
        click(ToolWindows.dialog("Delete confirmation"), "OK");
        waitFor(() -> table.getRowCount() == 0);

        click(templates, "...");
        VendorFrame vendors = (VendorFrame) frame("Vendors");
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                ((LongTextField) field(vendors, "idField")).setValue(10415L);
                ((JTextField) field(vendors, "nameField")).setText("3GPP");
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
        click(vendors, "Add");
        click(vendors, "Close");
        waitFor(() -> !vendors.isShowing());
        assertEquals("3GPP", templates.vendorCombo.getItemAt(1).toString());
        AvpDatabase kept = new AvpDatabase(1); // the vendors as the TAS now lists them
        SwingUtilities.invokeAndWait(() -> kept.loadVendors(null, () -> { }));
        assertEquals("3GPP", kept.getVendorName(10415));
    }

    @Test
    public void aVsaTypeOver255IsRefusedThenTheVsaIsAddedToTheParameter() throws Exception
    {
        VsaPane.Attr attr = new VsaPane.Attr();
        attr.type = "vsa_c";
        VsaPane pane = new VsaPane(attr);
        edit(pane);
        JInternalFrame config = frame("VSA Configuration");
        AbstractButton add = (AbstractButton) find(config, c -> c instanceof AbstractButton && "Add new VSA (Alt-A)".equals(((AbstractButton) c).getToolTipText()));
        SwingUtilities.invokeLater(add::doClick);
        VsaEditFrame edit = (VsaEditFrame) frame("Edit VSA");
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                ((LongTextField) field(edit, "numberField")).setValue(300L);
                ((JTextField) field(edit, "nameField")).setText("Class");
                ((JComboBox) field(edit, "criteriaCombo")).setSelectedIndex(1); // TEXT
                ((JTextField) field(edit, "valueField")).setText("gold");
                ((MessageTable) field(edit, "messageTable")).setValueAt(Boolean.TRUE, 0, 0); // Access Request
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
        click(edit, "OK");
        assertEquals("The type must be between 0 and 255", message("Error!"));
        assertTrue(edit.isShowing());

        SwingUtilities.invokeAndWait(() -> {
            try
            {
                ((LongTextField) field(edit, "numberField")).setValue(25L);
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
        click(edit, "OK");
        waitFor(() -> !edit.isShowing());
        click(config, "Close");
        waitFor(() -> !config.isShowing());
        assertTrue(find(pane, c -> c instanceof JLabel && "1 VSA(s)".equals(((JLabel) c).getText())) != null);
        assertEquals(1, pane.getValue().size());
        VsaInfo vsa = pane.getValue().get(0);
        assertEquals(25, vsa.type);
        assertEquals("Class", vsa.typeName);
        assertEquals("gold", vsa.value);
        assertTrue(vsa.getMessageInd(VsaInfo.VSA_ACCESS_REQ));
    }

    @Test
    public void theTemplatesLoadWhenTheVendorLastChosenIsNotListed() throws Exception
    {
        Field saved = VsaTemplateFrame.class.getDeclaredField("savedVendorIndex");
        saved.setAccessible(true);
        saved.setInt(null, 99); // chosen in a longer vendor list
        VsaPane.Attr attr = new VsaPane.Attr();
        attr.type = String.valueOf(VsaInfo.GENERIC_AVP_CLIENT);
        GenericAvpPane pane = new GenericAvpPane(attr, null);
        edit(pane);
        tip(frame("AVP Database"), "Add AVP Template(s) (Alt-O)");
        frame("AVP Saved Templates");
        // the window's lists are loaded once its refresh keeps the vendor it shows
        waitFor(() -> saved.getInt(null) < 99);
    }
}
