package com.minobex.sp.product.coast.client.sipflow;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static javax.swing.SwingUtilities.invokeAndWait;
import static javax.swing.SwingUtilities.invokeLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.minobex.sp.product.coast.client.ClientTasServices;
import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.testcase.P_SipFlow;
import com.minobex.sp.product.coast.testcase.SipFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A test case's SIP flow pane, with the editor the client hands it at login: a flow edited, saved as a template and opened again. */
public class SipFlowTemplatesTest
{
    @BeforeClass
    public static void login() throws Exception
    {
        ToolWindows.start();
        TasServicesFactory.SetService(new ClientTasServices());
    }

    @AfterClass
    public static void stop() throws Exception
    {
        invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        ToolWindows.stop();
        TasServicesFactory.SetService(null);
    }

    private static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The pane of flow 1 of the Gm interface, shown. */
    private static SipFlowPanel2 editor() throws Exception
    {
        SipFlowEditorPanel[] p = {null};
        invokeAndWait(() -> {
            p[0] = new SipFlowEditorPanel(new SipFlowEditorPanel.Attr());
            p[0].set(new HashMap<String, Object>());
            p[0].getEditor().setWidgetEnabled(true, true);
            p[0].getEditor().setMessageFlow(1);
            p[0].getEditor().enableFields();
            JFrame f = new JFrame();
            f.add(p[0]);
            f.setSize(1000, 600);
            f.setVisible(true);
        });
        return (SipFlowPanel2) p[0].getEditor();
    }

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
        waitFor(() -> find(d, c -> c instanceof JList && ((JList<?>) c).getModel().getSize() > 0) != null);
        JList<?> libraries = (JList<?>) find(d, c -> c instanceof JList && ((JList<?>) c).getModel().getSize() > 0);
        invokeAndWait(() -> {
            for (int i = 0; i < libraries.getModel().getSize(); i++)
            {
                if ("sms".equals(libraries.getModel().getElementAt(i).toString())) libraries.setSelectedIndex(i);
            }
        });
    }

    @Test
    public void aMessageOfAFlowWithoutDefaultsIsShown() throws Exception
    {
        P_SipFlow.Msg msg = new P_SipFlow.Msg();
        msg.header = "Subject: mine";
        P_SipFlow flow = new P_SipFlow(12345, new ArrayList<P_SipFlow.Msg>()); // no default flow has this id
        flow.messages.add(msg);
        SipMessageEditor[] editor = {null};
        invokeAndWait(() -> {
            editor[0] = new SipMessageEditor(0);
            editor[0].showMessage(flow, 0, msg);
        });
        assertEquals("Subject: mine", ((JTextPane) field(editor[0], "headerEditor")).getText());
    }

    @Test
    public void aTestCaseWithOneStoredScriptListsJustThatScript() throws Exception
    {
        SipFlowPanel2 p = editor();
        P_SipFlow script = new P_SipFlow("Gm");
        script.mode = P_SipFlow.MODE_ODC_SCRIPT;
        script.name = "mine";
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("SipFlow", script);
        invokeAndWait(() -> p.set(args));
        assertEquals(Arrays.asList("mine"), p.getScripts());
    }

    @Test
    public void aFlowWithItsOwnInviteHeaderIsSavedAndOpenedAgain() throws Exception
    {
        SipFlowPanel2 p = editor();
        SipFlowPanel3 flow = (SipFlowPanel3) field(p, "flowPanel");
        SipMessageEditor message = (SipMessageEditor) field(p, "messagePanel");
        JTextPane header = (JTextPane) field(message, "headerEditor");
        invokeAndWait(() -> {
            flow.useDefaultBox.doClick();
            Rectangle category = flow.rowList.getCellBounds(1, 1); // expanded by its marker
            flow.rowList.dispatchEvent(new MouseEvent(flow.rowList, MouseEvent.MOUSE_PRESSED, 0, 0, 10, category.y + category.height / 2, 1, false));
            flow.rowList.setSelectedIndex(2); // INVITE
        });
        AbstractButton useDefaultHeader = (AbstractButton) field(message.headerToolBar, "useDefaultCheck");
        invokeAndWait(() -> {
            useDefaultHeader.doClick();
            header.setText("Subject:\tmine"); // a tab: not plain ASCII text
        });
        invokeLater(((AbstractButton) field(p, "saveButton"))::doClick);
        click(dialog("Error"), "OK");
        invokeAndWait(() -> header.setText("Subject: mine"));
        invokeLater(((AbstractButton) field(p, "saveButton"))::doClick);
        JDialog save = dialog("Save SIP Gm Flow.*");
        pickLibrary(save);
        JTextField name = (JTextField) find(save, c -> c instanceof JTextField && c.isShowing() && ((JTextField) c).isEditable());
        invokeAndWait(() -> name.setText("mycall"));
        click(save, "Save");
        waitFor(() -> !save.isShowing());

        SipFlowPanel2 reopened = editor();
        invokeLater(((AbstractButton) field(reopened, "openButton"))::doClick);
        JDialog open = dialog("Select SIP Gm Flow.*");
        pickLibrary(open);
        waitFor(() -> find(open, c -> c instanceof JTable && ((JTable) c).getRowCount() == 1) != null);
        JTable items = (JTable) find(open, c -> c instanceof JTable && ((JTable) c).getRowCount() == 1);
        invokeAndWait(() -> items.setRowSelectionInterval(0, 0));
        click(open, "Select");
        JTextField shown = (JTextField) field(reopened, "nameField");
        waitFor(() -> shown.getText().endsWith("/mycall"));
        Map<String, Object> saved = new HashMap<String, Object>();
        invokeAndWait(() -> reopened.validate(saved));
        P_SipFlow f = (P_SipFlow) saved.get("SipFlow");
        assertEquals("mycall", f.name);
        assertFalse(f.useDefault);
        assertEquals("Subject: mine", f.messages.get(0).header);
    }
}
