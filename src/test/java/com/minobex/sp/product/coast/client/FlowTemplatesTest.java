package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.click;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.find;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.onEdt;
import static com.minobex.sp.product.coast.client.RepositoryDialogsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.client.httpflow.HttpFlowPanel;
import com.minobex.sp.product.coast.client.httpflow.HttpMessageEditor;
import com.minobex.sp.product.coast.testcase.HttpFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A test case's HTTP flow editor (what ClientTasServices hands the flow pane) editing a flow, saving it as a template and opening it again. */
public class FlowTemplatesTest
{
    @BeforeClass
    public static void login() throws Exception
    {
        ToolWindows.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        onEdt(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose(); });
        ToolWindows.stop();
    }

    private static HttpFlowPanel editor() throws Exception
    {
        HttpFlowPanel[] p = {null};
        onEdt(() -> {
            HttpFlowEditorPanel.Attr webRtc = new HttpFlowEditorPanel.Attr();
            webRtc.interfaceIndex = 6;         // the interface of the super flow
            p[0] = new HttpFlowPanel(webRtc);
            p[0].set(new HashMap<String, Object>());
            p[0].setWidgetEnabled(true, true);
            JFrame f = new JFrame();
            f.add(p[0]);
            f.setSize(900, 600);
            f.setVisible(true);
        });
        return p[0];
    }

    private static void press(HttpFlowPanel p, String button) throws Exception
    {
        Field f = HttpFlowPanel.class.getDeclaredField(button);
        f.setAccessible(true);
        JButton b = (JButton) f.get(p);
        javax.swing.SwingUtilities.invokeLater(b::doClick);
    }

    private static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The repository dialogs take a while to query their library. */
    private static JDialog dialog(String titles) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try
            {
                return ToolWindows.dialog(titles);
            }
            catch (AssertionError e)
            {
                if (i == 3) throw e;
            }
        }
    }

    private static void pickLibrary(JDialog d) throws Exception
    {
        JList<?> libraries = find(d, JList.class, l -> l.getModel().getSize() > 0);
        onEdt(() -> {
            for (int i = 0; i < libraries.getModel().getSize(); i++)
            {
                if ("sms".equals(libraries.getModel().getElementAt(i).toString())) libraries.setSelectedIndex(i);
            }
        });
    }

    @Test
    public void aSingleOdcFlowIsSavedAsAScriptRow() throws Exception
    {
        Map<String, Object> saved = new HashMap<String, Object>();
        onEdt(() -> {
            HttpFlowPanel p = new HttpFlowPanel(new HttpFlowEditorPanel.Attr());
            P_HttpFlow odc = new P_HttpFlow();
            odc.mode = P_HttpFlow.MODE_ODC;
            odc.name = "odc1";
            Map<String, Object> sequence = new HashMap<String, Object>();
            sequence.put("HttpFlow", odc);
            p.setOdcMode(true);
            p.set(sequence);
            p.setWidgetEnabled(true, true);
            saved.put("error", p.validate(saved));
        });
        assertEquals(null, saved.get("error"));
        assertEquals("odc1", ((P_HttpFlow) saved.get("HttpFlow1")).name);
    }

    @Test
    public void anHttpFlowIsSavedUnderANameAndOpenedAgain() throws Exception
    {
        HttpFlowPanel p = editor();
        JList<?> rows = (JList<?>) field(field(p, "superFlowPanel"), "list");
        AbstractButton useDefaultFlow = (AbstractButton) field(field(p, "superFlowPanel"), "useDefaultBox");
        Object message = field(p, "messagePanel");
        AbstractButton useDefaultHeader = (AbstractButton) field(field(message, "headerToolBar"), "useDefaultBox");
        JTextPane header = (JTextPane) field(message, "headerEditor");
        onEdt(() -> {
            useDefaultFlow.doClick();           // the super flow's own GET header
            Rectangle category = rows.getCellBounds(1, 1); // expanded by its marker
            rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_PRESSED, 0, 0, 10, category.y + category.height / 2, 1, false));
            rows.setSelectedIndex(2);
            useDefaultHeader.doClick();
            header.setText("GET /mine HTTP/1.1");
        });
        press(p, "saveButton");
        JDialog save = dialog("Save HTTP.*");
        pickLibrary(save);
        JTextField name = find(save, JTextField.class, t -> t.isShowing() && t.isEditable());
        onEdt(() -> name.setText("myflow"));
        click(save, "Save");
        waitFor(() -> !save.isShowing());

        press(p, "saveButton");                 // the same name again: not overwritten unless confirmed
        JDialog again = dialog("Save HTTP.*");
        pickLibrary(again);
        JTextField sameName = find(again, JTextField.class, t -> t.isShowing() && t.isEditable());
        onEdt(() -> sameName.setText("myflow"));
        click(again, "Save");
        click(dialog("HTTP FLow Exists"), "No");

        HttpFlowPanel reopened = editor();
        press(reopened, "openButton");
        JDialog open = dialog("Select HTTP.*");
        pickLibrary(open);
        JTable items = find(open, JTable.class, t -> t.getRowCount() == 1);
        onEdt(() -> items.setRowSelectionInterval(0, 0));
        click(open, "Select");
        Field nameField = HttpFlowPanel.class.getDeclaredField("nameField");
        nameField.setAccessible(true);
        JTextField shown = (JTextField) nameField.get(reopened);
        waitFor(() -> shown.getText().endsWith("/myflow"));
        Map<String, Object> saved = new HashMap<String, Object>();
        onEdt(() -> reopened.validate(saved));
        P_HttpFlow flow = (P_HttpFlow) saved.get("HttpFlow");
        assertEquals("myflow", flow.name);
        assertEquals(1, flow.library);
        assertEquals("GET /mine HTTP/1.1", flow.messages.get(0).header);
    }

    /** An action whose GET takes its own header differs from the default one; an action with two-entry roles prints. */
    @Test
    public void anOwnHeaderMakesTheActionDifferFromItsDefault()
    {
        P_HttpFlow.Action def = new P_HttpFlow.Action();
        def.roles.add(new String[] {"Client", "1"});
        def.messages.add(new P_HttpFlow.Msg(1, "GET", "Client", "Server"));
        P_HttpFlow.Action own = new P_HttpFlow.Action(def);
        own.messages.get(0).useDefaultHeaders = false;
        own.messages.get(0).header = "GET /mine HTTP/1.1";
        assertNotEquals(def, own);
        assertTrue(own.toString().contains(" Role Client 1"));
    }

    /** A message editor made read-only while a message with its own body is loaded no longer lets the body be edited. */
    @Test
    public void aReadOnlyMessageEditorLocksTheBody() throws Exception
    {
        boolean[] bodyEditable = {true};
        onEdt(() -> {
            HttpMessageEditor m = new HttpMessageEditor(6);
            P_HttpFlow flow = new P_HttpFlow();
            flow.id = 999;
            P_HttpFlow.Msg msg = new P_HttpFlow.Msg(1, "POST", "Client", "Server");
            msg.allowsBody = true;
            msg.useDefaultBody = false;
            msg.body = "mine";
            flow.messages.add(msg);
            m.loadMessage(flow, 0, msg);
            m.setEditFlags(true, false);
            try
            {
                bodyEditable[0] = ((JTextPane) field(m, "bodyEditor")).isEditable();
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
        assertFalse(bodyEditable[0]);
    }
}
