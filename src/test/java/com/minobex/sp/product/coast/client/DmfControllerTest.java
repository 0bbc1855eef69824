package com.minobex.sp.product.coast.client;

import static com.minobex.sp.product.coast.client.ToolWindows.click;
import static com.minobex.sp.product.coast.client.ToolWindows.dialog;
import static com.minobex.sp.product.coast.client.ToolWindows.find;
import static com.minobex.sp.product.coast.client.ToolWindows.main;
import static com.minobex.sp.product.coast.client.ToolWindows.message;
import static com.minobex.sp.product.coast.client.ToolWindows.waitFor;
import static org.junit.Assert.assertEquals;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.tcprofile.LiteDmfFrame;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A test case's lite DMF as TestCaseSystem.openDmf opens it: new, saved to the TAS stand-in, reopened. DISPLAY=:99. */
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

    @Test
    public void newLiteDmfIsSavedAndReopened() throws Exception
    {
        SSEJInternalFrame testCase = new SSEJInternalFrame("Test Case");
        List<P_DMF.Pair> added = new ArrayList<>();
        DmfController.UpdateDmfInterface updater = new DmfController.UpdateDmfInterface() {
            public void addDmf(P_DMF.Pair dmf) { added.add(dmf); }
            public void updateDmf(int index, P_DMF.Pair dmf) { }
        };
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
        click(editor, "Save");
        RepositoryItemDialog2 saveAs = (RepositoryItemDialog2) dialog("Save DMF.*");
        SwingUtilities.invokeAndWait(() -> saveAs.setName("web1"));
        click(saveAs, "Save");
        waitFor(() -> added.size() == 1);
        P_DMF.Pair saved = added.get(0);
        assertEquals("web1 lite", saved.name + " " + saved.protocol);

        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            new DmfController(testCase, null, "dmf1", true, 0, updater, null, null).open(new P_DMF.Pair(saved.library, "web1"));
        });
        LiteDmfFrame reopened = (LiteDmfFrame) find(main.getRootPane(), LiteDmfFrame.class::isInstance);
        JTable messages = (JTable) find(reopened, c -> c instanceof JTable && ((JTable) c).getColumnCount() == 6);
        assertEquals(1, messages.getRowCount());
    }

    private static AbstractButton button(Component root, String tip)
    {
        return (AbstractButton) find((java.awt.Container) root, c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()));
    }
}
