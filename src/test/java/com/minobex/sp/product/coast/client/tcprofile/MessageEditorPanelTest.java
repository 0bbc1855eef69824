package com.minobex.sp.product.coast.client.tcprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.client.ToolWindows;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

/** The DMF message editor panel shows a message with its auto-fills and writes them back on save. */
public class MessageEditorPanelTest
{
    private static Message hello(int autoFillOffset)
    {
        Message m = new Message(Message.CLIENT_TO_SERVER);
        m.message = "48656C6C6F";
        m.autoFills = new Object[][] {{Message.AutoFillType.Copy_Buffer_1.tclValue, Message.AF_F_ASCII, autoFillOffset, ""}};
        return m;
    }

    private static String[] edit(Message m) throws Exception
    {
        return edit(m, panel -> { });
    }

    /** The message shown, then what the user does in the panel, then saved. */
    private static String[] edit(Message m, Consumer<MessageEditorPanel> user) throws Exception
    {
        String[] result = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            MessageEditorPanel panel = new MessageEditorPanel(true, "cust");
            panel.updateDisplay(m, true, new ArrayList<Object[]>());
            user.accept(panel);
            result[0] = panel.validateInputs2();
        });
        return result;
    }

    @Test
    public void savesTheMessageWithItsAutoFills() throws Exception
    {
        Message m = hello(2);
        assertNull(edit(m)[0]);
        assertEquals("48656C6C6F", m.message.toUpperCase());
        assertEquals(1, m.autoFills.length);
        assertArrayEquals(new Object[] {Message.AutoFillType.Copy_Buffer_1.tclValue, Message.AF_F_ASCII, 2, ""}, m.autoFills[0]);
    }

    @Test
    public void refusesAnAutoFillPastTheMessageEnd() throws Exception
    {
        String error = edit(hello(9))[0];
        assertTrue(error, error.contains("Auto-Fill Offset"));
    }

    @Test
    public void typingBeforeAnAutoFillMovesIt() throws Exception
    {
        Message m = hello(2);
        String error = edit(m, panel -> {
            panel.setDocumentListener(new DocumentListener() // as the DMF editor listens
            {
                public void insertUpdate(DocumentEvent e) {}
                public void removeUpdate(DocumentEvent e) {}
                public void changedUpdate(DocumentEvent e) {}
            });
            ((JTabbedPane) ToolWindows.find(panel, c -> c instanceof JTabbedPane && ((JTabbedPane) c).indexOfTab("Text Editor") >= 0)).setSelectedIndex(1);
            ((JTextArea) ToolWindows.find(panel, c -> c instanceof JTextArea && "Hello".equals(((JTextArea) c).getText()))).insert("Hi", 0);
        })[0];
        assertNull(error);
        assertEquals("486948656C6C6F", m.message.toUpperCase()); // "HiHello"
        assertEquals(4, m.autoFills[0][2]);
    }
}
