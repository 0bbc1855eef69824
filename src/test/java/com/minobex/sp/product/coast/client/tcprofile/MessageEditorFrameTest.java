package com.minobex.sp.product.coast.client.tcprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** A DMF message in the message editor, with the regex search the login's feature flags switch on. DISPLAY=:99. */
public class MessageEditorFrameTest
{
    private static MessageEditorFrame open(Message m)
    {
        MessageEditorFrame.ProfileEditorHost host = new MessageEditorFrame.ProfileEditorHost(m)
        {
            @Override
            public void apply(MessageEditorFrame editor)
            {
            }

            @Override
            public IdNamePair pickFileRef(IdNamePair ref)
            {
                return ref;
            }
        };
        return new MessageEditorFrame(new SSEJInternalFrame(), host, true, new TcProfileInfo().getNames(), TcProfileInfo.CUSTOM, true,
                new ArrayList<Object[]>());
    }

    @Test
    public void editsAMessageAndRefusesAnAutoFillPastItsEnd() throws Exception
    {
        MessageEditorFrame.readFeatureFlags(new NameValue[] {new NameValue("dmf_regex_search", "ON")});
        Message m = new Message(Message.CLIENT_TO_SERVER);
        m.message = "48656C6C6F";
        m.enableRegularExpressions = true;
        m.autoFills = new Object[][] {{Message.AutoFillType.Copy_Buffer_1.tclValue, Message.AF_F_ASCII, 9, ""}};
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            MessageEditorFrame f = open(m);
            result[0] = f.validateInputs2();
            f.dispose();
            m.autoFills[0][2] = 2;
            f = open(m);
            assertNull(f.validateInputs2());
            result[1] = f.getProfile();
            f.dispose();
        });
        assertTrue((String) result[0], ((String) result[0]).contains("Auto-Fill Offset"));
        Message saved = (Message) result[1];
        assertEquals("48656C6C6F", saved.message.toUpperCase());
        assertTrue(saved.enableRegularExpressions);
        assertArrayEquals(m.autoFills[0], saved.autoFills[0]);
    }

    @Test
    public void savesAMessageThatInsertsATestDataFile() throws Exception
    {
        Message m = new Message(Message.CLIENT_TO_SERVER);
        m.message = "48656C6C6F";
        m.fillerFile = new IdNamePair(0, "data.bin");
        m.fillerDataPosition = 5;
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            MessageEditorFrame f = open(m);
            result[0] = f.validateInputs2();
            result[1] = f.getProfile();
            f.dispose();
        });
        assertNull((String) result[0]);
        assertEquals("data.bin", ((Message) result[1]).fillerFile.getName());
    }
}
