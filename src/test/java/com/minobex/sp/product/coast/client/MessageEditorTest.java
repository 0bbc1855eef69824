package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.product.coast.client.message2.MessageEditorFrame;
import com.minobex.sp.product.coast.comm.me.MessageDefinition;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tcl.lang.TclString;

/**
 * A GTPv2 message editor kept by the TAS stand-in, opened as a test case opens it
 * (TestCaseSystem.openMessageEditor reads it through MessageSaver): its master field, linked in an
 * IE of a message's body, gets a value its Hex format refuses, then a good one, and is saved. DISPLAY=:99.
 */
public class MessageEditorTest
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
    public void masterFieldIsEditedCheckedAndSaved() throws Exception
    {
        MessageEditorInfo kept = new MessageEditorInfo();
        kept.protocol = P_MessageEditor.ME_GTP2;
        kept.common.setName("gtp");
        kept.common.setUid(0);
        kept.masterFields.add(new MessageField("Seq", MessageField.FMT_HEX.value, "0a", false));
        MessageDefinition msg = new MessageDefinition();
        msg.standardType = MessageDefinition.GTP2_CREATE_SESS_REQ.value;
        MessageField linked = new MessageField("Seq", MessageField.FMT_HEX.value, "0a", false);
        linked.isLinked = true;
        MessageInfoElement bearer = new MessageInfoElement();
        bearer.name = "Bearer";
        bearer.type = 93;
        bearer.contents.add(linked);
        msg.body.add(bearer);
        kept.messages.add(msg);
        assertEquals(200, new MessageSaver().save(kept, false, null).getCode());

        List<P_MessageEditor> saved = new ArrayList<>();
        TestCaseSystem system = new TestCaseSystem(new TsInfo(), null);
        SSEJInternalFrame testCase = new SSEJInternalFrame("Test Case");
        JPanel pane = new JPanel();
        SwingUtilities.invokeAndWait(() -> {
            testCase.getContentPane().add(pane);
            main.addInternalFrame(testCase, main);
            system.openMessageEditor(new P_MessageEditor(0, "gtp", "31", false), true, pane,
                    e -> saved.add((P_MessageEditor) e.getNewValue()), 31, "31", false);
        });
        MessageEditorFrame editor = (MessageEditorFrame) find(main.getRootPane(), MessageEditorFrame.class::isInstance);
        JTree tree = (JTree) find(editor, JTree.class::isInstance);
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < tree.getRowCount(); r++)
            {
                if (tree.getPathForRow(r).toString().endsWith("Master Fields, Seq]")) tree.setSelectionRow(r);
            }
        });
        JTextField value = (JTextField) find(editor, c -> c instanceof JTextField && c.isShowing() && "0a".equals(((JTextField) c).getText()));

        SwingUtilities.invokeAndWait(() -> value.setText("zz"));
        click(editor, "Save");
        assertEquals("Seq, Value is not a Hex String", message("Error!"));

        SwingUtilities.invokeAndWait(() -> value.setText("1f"));
        click(editor, "Save");
        click(dialog("Save Message Editor.*"), "Save");
        click(dialog("Message Editor Exists"), "Yes");
        waitFor(() -> saved.size() == 1);

        MessageEditorInfo reread = new MessageEditorInfo();
        assertEquals(200, new MessageSaver().load(saved.get(0).library, "gtp", null, reread).getStatusCode());
        MessageField stillLinked = (MessageField) ((MessageInfoElement) reread.messages.get(0).body.get(0)).contents.get(0);
        assertEquals("1f Seq true", reread.masterFields.get(0).value + " " + stillLinked.name + " " + stillLinked.isLinked);
        SwingUtilities.invokeAndWait(() -> editor.dispose());
    }

    /** A reaches D through B and through C, and D links E: two paths to one IE are no endless loop. */
    @Test
    public void ieReachedOnTwoPathsIsValid() throws Exception
    {
        MessageEditorInfo info = new MessageEditorInfo();
        info.protocol = P_MessageEditor.ME_GTP2;
        info.common.setName("gtp");
        info.masterIes.add(ie("A", 1, "B", "C"));
        info.masterIes.add(ie("B", 2, "D"));
        info.masterIes.add(ie("C", 3, "D"));
        info.masterIes.add(ie("D", 4, "E"));
        info.masterIes.add(ie("E", 5));
        assertNull(info.validate());
    }

    /** Tcl sets ConfiguredType on a message not yet tied to a protocol, as on a new message. */
    @Test
    public void configuredTypeIsSetOnAMessageWithoutProtocol() throws Exception
    {
        MessageDefinition msg = new MessageDefinition();
        TclJavaObjectRef ref = new TclJavaObjectRef();
        ref.name = "ConfiguredType";
        msg.setAttribute(ref, TclString.newInstance("7"));
        assertEquals("7 true", msg.configuredType + " " + msg.overrideType);
    }

    private static MessageInfoElement ie(String name, int type, String... links)
    {
        MessageInfoElement ie = new MessageInfoElement();
        ie.name = name;
        ie.type = type;
        for (String l : links)
        {
            MessageInfoElement link = new MessageInfoElement();
            link.name = l;
            link.isLinked = true;
            ie.contents.add(link);
        }
        return ie;
    }
}
